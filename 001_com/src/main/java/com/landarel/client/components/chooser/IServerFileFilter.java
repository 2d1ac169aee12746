package com.landarel.client.components.chooser;

import com.landarel.entity.Dir;
import com.landarel.entity.IFileEntity;

public interface IServerFileFilter {
	boolean accept(IFileEntity ientity);
	
	/**
	 * A root dir of the filter e.g. user home dir where the tree or list must start.<br> null if 
	 * there is no restriction
	 * @return Dir
	 */
	Dir getDirectory();

}
