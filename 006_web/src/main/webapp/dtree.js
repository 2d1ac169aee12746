/*
 * Tree widget of the portal pages. BrowseAction writes scripts that build a tree with
 * "new dTree(name)" or "new dUserTree(name)", fill it with add(id, parentId, name, url) (dUserTree
 * takes a fifth argument, 1 for a group's home folder), and print it with document.write(tree).
 * A node whose parent id names no node is a root; a root without a name is not drawn, only its
 * children. Every node with children gets a +/- switch; openAll and closeAll switch them all.
 */
function dTree(objName) {
  this.obj = objName;
  this.config = { useIcons: true, imagePath: 'images/' };
  this.nodes = [];
}

dTree.prototype.add = function (id, pid, name, url) {
  this.nodes.push({ id: id, pid: pid, name: name, url: url, isGroup: false });
};

dTree.prototype.find = function (id) {
  for (var i = 0; i < this.nodes.length; i++) {
    if (this.nodes[i].id == id) {
      return this.nodes[i];
    }
  }
  return null;
};

dTree.prototype.childrenOf = function (id) {
  var result = [];
  for (var i = 0; i < this.nodes.length; i++) {
    if (this.nodes[i].pid == id) {
      result.push(this.nodes[i]);
    }
  }
  return result;
};

dTree.prototype.escape = function (text) {
  return String(text == null ? '' : text).replace(/&/g, '&amp;').replace(/</g, '&lt;')
    .replace(/>/g, '&gt;').replace(/"/g, '&quot;');
};

dTree.prototype.icon = function (node) {
  return 'folderopen-icon.png';
};

dTree.prototype.nodeHtml = function (node) {
  var children = this.childrenOf(node.id);
  var s = '';
  if (node.name != '' || this.find(node.pid) != null) {
    s += '<div class="node">';
    if (children.length > 0) {
      s += '<span class="toggle" id="' + this.obj + '_t' + node.id + '" onclick="' + this.obj +
        '.toggle(' + node.id + ')">-</span>';
    } else {
      s += '<span class="toggle"></span>';
    }
    if (this.config.useIcons) {
      s += '<img src="' + this.config.imagePath + this.icon(node) + '" alt="" /> ';
    }
    s += (node.url != null && node.url != '') ?
      '<a href="' + this.escape(node.url) + '">' + this.escape(node.name) + '</a>' : this.escape(node.name);
    s += '</div>';
  }
  if (children.length > 0) {
    s += '<div class="children" id="' + this.obj + '_c' + node.id + '">';
    for (var i = 0; i < children.length; i++) {
      s += this.nodeHtml(children[i]);
    }
    s += '</div>';
  }
  return s;
};

dTree.prototype.toString = function () {
  var s = '<div class="dtree">';
  for (var i = 0; i < this.nodes.length; i++) {
    if (this.find(this.nodes[i].pid) == null) {
      s += this.nodeHtml(this.nodes[i]);
    }
  }
  return s + '</div>';
};

dTree.prototype.show = function (id, open) {
  var children = document.getElementById(this.obj + '_c' + id);
  var toggle = document.getElementById(this.obj + '_t' + id);
  if (children != null) {
    children.style.display = open ? 'block' : 'none';
  }
  if (toggle != null) {
    toggle.innerHTML = open ? '-' : '+';
  }
};

dTree.prototype.toggle = function (id) {
  var children = document.getElementById(this.obj + '_c' + id);
  this.show(id, children != null && children.style.display == 'none');
};

dTree.prototype.openAll = function () {
  for (var i = 0; i < this.nodes.length; i++) {
    this.show(this.nodes[i].id, true);
  }
};

dTree.prototype.closeAll = function () {
  for (var i = 0; i < this.nodes.length; i++) {
    // a root without a name is not drawn, so its children stay visible
    if (this.nodes[i].name != '' || this.find(this.nodes[i].pid) != null) {
      this.show(this.nodes[i].id, false);
    }
  }
};

function dUserTree(objName) {
  dTree.call(this, objName);
}

dUserTree.prototype = Object.create(dTree.prototype);
dUserTree.prototype.constructor = dUserTree;

dUserTree.prototype.add = function (id, pid, name, url, isGroup) {
  this.nodes.push({ id: id, pid: pid, name: name, url: url, isGroup: isGroup == 1 });
};

dUserTree.prototype.icon = function (node) {
  var parent = this.find(node.pid);
  if (parent == null || (parent.name == '' && this.find(parent.pid) == null)) {
    return node.isGroup ? 'group16.png' : 'user16.png';
  }
  return 'folderopen-icon.png';
};
