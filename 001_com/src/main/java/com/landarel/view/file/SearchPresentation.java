/*
 * Presents a saved SearchRequest in the file browser. Its type comes from the request's operands.
 * getDescription builds an HTML tooltip from the schema name, the operand list, the result type
 * and the user scope. It fills parallel title and value lists and passes both to
 * FilePresentationUtils.generateToolTipText, so every title added must be paired with exactly one
 * value.
 */
package com.landarel.view.file;

import com.landarel.client.images.Images;
import com.landarel.client.util.Inter;
import com.landarel.client.util.view.OperandPresenter;
import com.landarel.editor.model.LocalSchemasRegistry;
import com.landarel.editor.model.SchemaInfo;
import com.landarel.entity.IUser;
import com.landarel.search.AdvancedOperand;
import com.landarel.search.Operand;
import com.landarel.search.OperandCondition;
import com.landarel.search.SearchRequest;
import com.landarel.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class SearchPresentation implements IFilePresentation {
    /**
     * These labels are resolved through Inter once, when the class loads. Their order in
     * RESULT_TYPES matches the request's numeric result type: 0 is default, 1 is full and 2 is
     * tags.
     */
    private static final String RESULT_TYPE_DEFAULT = Inter.get("option.searchResult.value.default");
    private static final String RESULT_TYPE_FULL = Inter.get("option.searchResult.value.full");
    private static final String RESULT_TYPE_LINKS = Inter.get("option.searchResult.value.tags");
    private static final String[] RESULT_TYPES = {RESULT_TYPE_DEFAULT, RESULT_TYPE_FULL, RESULT_TYPE_LINKS};
    private SearchRequest request;

    public SearchPresentation(SearchRequest request) {
        this.request = request;
    }

    public String getCodeName() {
    	return "search";
    }
    
    public String getDescription() {
		List titles = new ArrayList();
		List values = new ArrayList();
		SchemaInfo schemaInfo = LocalSchemasRegistry.getInstance().getSchemaInfo(getTypeUri());
		// The type row is added only when the registry knows the schema; otherwise the tooltip
		// starts with the operands.
		if (schemaInfo != null) {
			titles.add(Inter.get("file.description.type"));
			values.add(schemaInfo.getName());
		}
		//operands
		String text = "<UL type = \"circle\"" +
				"style = \"margin-left:15px;margin-bottom:3px;margin-top:3px\">";
		String op = "";
		List list = request.getOperandList();
		for (int i = 0; i < list.size(); i++) {
			op = "";
			// Condition operands and advanced operands are rendered by separate OperandPresenter
			// overloads, and each gives one list item.
			if (list.get(i) instanceof OperandCondition) {
				op = OperandPresenter.toHtmlString((OperandCondition) list.get(
						i));
			} else {
				op = OperandPresenter.toHtmlString((AdvancedOperand) list.get(i));
			}
			text += "<LI>" + op + "</LI>";
		}
		text += "</UL>";
		titles.add(Inter.get("file.description.operands"));
		values.add(text);
		//result type
		titles.add(Inter.get("file.description.resultType"));
		// The result type indexes RESULT_TYPES directly, so a value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		values.add(RESULT_TYPES[request.getResultType()]);
		//user ids
		titles.add(Inter.get("file.description.users"));
		List uList = request.getUserList();
		// A missing or empty user list means the current user, and a list whose first entry is
		// null means all users. Otherwise the user titles are joined, so two users give "A, B"
		// with no trailing separator.
		if ((uList == null) || (uList.size() == 0)) {
			values.add(Inter.get("panel.dbSearch.label.currentUser"));
		} else if (uList.get(0) == null) {
			values.add(Inter.get("panel.dbSearch.label.allUsers"));
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < uList.size(); i++) {
				sb.append(CommonUtilities.getUserTitle((IUser) uList.get(i)));
				sb. append(i == uList.size() - 1 ? "" : ", ");
			}
			values.add(sb.toString());
		}
		return FilePresentationUtils.generateToolTipText((String[])titles.toArray(new String[titles.size()]), (String[])values.toArray(new String[values.size()]));
    }
        
    
    /**
     * @see IFilePresentation#getTypeUri()
     */
    public String getTypeUri() {
        // Scans the operands in list order and returns the URI of the first Operand whose URI is
        // set. Entries of other types are skipped, and null is returned when none qualifies.
        List list = request.getOperandList();
        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i) instanceof Operand) &&
                (((Operand) list.get(i)).getUri() != null)) {
                return ((Operand) list.get(i)).getUri();
            }
        }
        return null;
    }

    /**
     * @see IFilePresentation#getIcon()
     */
    public Icon getIcon() {
        return Images.getIcon("iconQuery");
    }

    /**
     * @see IFilePresentation#getSourceFile()
     */
    public Object getSourceFile() {
        return request;
    }

    /**
     * @see IFilePresentation#getTitle()
     */
    public String getTitle() {
        return request.getName();
    }
}
