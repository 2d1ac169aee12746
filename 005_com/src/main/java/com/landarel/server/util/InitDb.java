/*
 * Fills an empty database with its starting data as a one-time command-line run. main creates
 * schemas and permissions first, then the accounts and the researchers group. Finally it makes the
 * administrator and guest members of that group. Saved queries and their folders come from files
 * under the relative InitData directory, which mirror the user's favorites folder tree. Every
 * query's parent folder is found by name among the user's directories, so a folder must exist
 * before the queries inside it are loaded.
 */
package com.landarel.server.util;

import com.landarel.entity.Dir;
import com.landarel.entity.Permission;
import com.landarel.entity.Query;
import com.landarel.entity.QueryTransformation;
import com.landarel.entity.User;
import com.landarel.entity.UserPermission;
import com.landarel.entity.permission.PermissionRegistry;
import com.landarel.entity.permission.QueryTransformationManagementPermission;
import com.landarel.exception.ServerException;
import com.landarel.search.SearchRequest;
import com.landarel.search.SearchRequestSerializer;
import com.landarel.server.services.DirectoryService;
import com.landarel.server.services.PermissionService;
import com.landarel.server.services.QueryService;
import com.landarel.server.services.UserService;
import com.landarel.util.HashUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

import net.sf.hibernate.HibernateException;

import org.jdom.JDOMException;

/**
 * Initial loading of data to the database: schemas, permissions, search transformations, queries, users and directories.
 */
public class InitDb {
	public String initDbDir;
	
	/**
	 * Creates the administrator group account and grants it every permission. It then loads the
	 * toolbar query, which needs the user's __SYSTEM_TOOLBAR directory to already exist.
	 */
	private static User addAdmin() throws Exception {
		String login = "admin";
		String password = login;
	    String description = "Administrator account";
		
	    User person = new User();
		person.setLogin(login);
		person.setPassword(HashUtil.digest(password));
		person.setDescription(description.replace('_', ' '));
		person.setIsGroup(Boolean.TRUE);
		
		//create new user
		person = new UserService().createUser(person, new String[0]);	
		//send all permissions to administrator
		PermissionService.grantAll(person);
		//create toolbar query file
		File recentlyUpdated = new File("InitData/__SYSTEM_FAVORITES/__SYSTEM_TOOLBAR/Recently updated.ipq");
		createFile(recentlyUpdated, person);
		return person;
	}
	
	/**
	 * Returns only the id of the new account.
	 */
	private static Long addCheckUser() throws HibernateException, ServerException{
		String login = "__CHECK_USER";
		String password = "check";
	    String description = "Check user";	
	    User person = new User();
	    person.setLogin(login);
	    person.setPassword(HashUtil.digest(password));
	    person.setDescription(description.replace('_', ' '));
	    person.setIsGroup(Boolean.FALSE);
	    //create new user
		person = new UserService().createUser(person, new String[0]);
		return person.getId();
	}
	
	private static User addGuest() throws HibernateException, ServerException{
		String login = "guest";
		String password = "guest";
	    String description = "guest";	
	    User person = new User();
	    person.setLogin(login);
	    person.setPassword(HashUtil.digest(password));
	    person.setDescription(description.replace('_', ' '));
	    person.setIsGroup(Boolean.FALSE);
	    //create new user
		person = new UserService().createUser(person, new String[0]);
		return person;
	}
	
	/**creates schemas, permissions, the administrator, check and guest accounts and the special researchers group.<br>
	 * the directory with xml schemas is read from the schemas.dir system property
	 */
	public static void main(String[] args) throws Exception {		
		// The schema location comes from the schemas.dir system property, with a relative default
		// path.
		String schemaDir = System.getProperty("schemas.dir", "../com.cyroto.client.app/config/schemas");
		System.out.println("Schema dir: " + schemaDir);
		SchemasCreator.setRootDir(schemaDir);		
		SchemasCreator.createAllRealSchemas();
		//create permissions
		PermissionsCreator.createPermissions();
		// Must run before addAdmin, because grantAll relies on the permissions just created.
		PermissionService.initialize();
		
		//create administrator
		User admin = addAdmin();
		
		//create check user
		addCheckUser();
		
		//create a special group for news and urgent task queries; administrator and guest become its members
		User guest = addGuest();
		User researchId = addSpecials();
		
		// Membership is set last, after both members and the group exist.
		new UserService().setParentIds(admin, new Long[]{researchId.getUserId()});
		new UserService().setParentIds(guest, new Long[]{researchId.getUserId()});		
	}

	   /**
     * adds special users
     */
    public static User addSpecials() throws HibernateException, ServerException, IOException, JDOMException {

        QueryService qs = new QueryService();
        String login = "researchers";
        String password = "researchers";
        String description = "";

        User person = new User();
        person.setLogin(login);
        person.setPassword(HashUtil.digest(password));
        person.setDescription(description.replace('_', ' '));
        person.setIsGroup(Boolean.TRUE);

        person = new UserService().createUser(person, new String[0]);

        UserPermission permission = new UserPermission();
        permission.setTargetUser(person);
        // The byte value 1 marks the permission as allowed.
        permission.setValue(new Byte("1"));//allowed

        Permission p = PermissionRegistry.getPermission(QueryTransformationManagementPermission.class);

        permission.setPermissionId(p.getId());

        // Initialized again so the registry lookup above and this grant see the permissions
        // created earlier.
        PermissionService.initialize();
        PermissionService.setPermissions(new UserPermission[] {permission}, 1);

        //creating search transformations from files
        QueryTransformation transformation = new QueryTransformation();
        transformation.setName("news_rn");
        FileInputStream fis = new FileInputStream("InitData/Transforms/news_rn");
        // available() sets the buffer size, and a single read fills it with the file contents.
        byte[] text = new byte[fis.available()];
        try {
            fis.read(text);
        } finally {
            fis.close();
        }
        String str = new String(text);
        transformation.setText(str);
        qs.saveTransformation(transformation, person);

        transformation = new QueryTransformation();
        transformation.setName("urgent_tasks_rn");
        fis = new FileInputStream("InitData/Transforms/urgent_tasks_rn");
        text = new byte[fis.available()];
        try {
            fis.read(text);
        } finally {
            fis.close();
        }
        str = new String(text);
        transformation.setText(str);
        qs.saveTransformation(transformation, person);
	    
		File favorites = new File("InitData/__SYSTEM_FAVORITES");
    	// Loads the whole favorites tree for the researchers group, which places the two
    	// transformations' queries under that account.
    	createFavoritesRecursivelly(favorites, person);        
        return person;
    }
    
    /**creates a query from a saved search request file*/
    private static void createFile(File file, User user) throws IOException, JDOMException, HibernateException, ServerException{
    	QueryService qs = new QueryService();
		Query q = new Query();
		FileReader reader = new FileReader(file);
		SearchRequest request;
		try {
			request = SearchRequestSerializer.read(reader, null);
		} finally {
			reader.close();
		}
		request.setName(file.getName().substring(0, file.getName().length() - 4));
		q.setSearchRequest(request);
		q.setDescription("");
		q.setName(file.getName().substring(0, file.getName().length() - 4));
		
		Dir dir1 = searchDirByName(file.getParentFile().getName(), user);
		// Only these two query names get a transform id; every other query has none.
		if (q.getName().equals("Latest news"))
			q.setTransformId(new Long(1));
		else if (q.getName().equals("Urgent tasks by project"))
			q.setTransformId(new Long(2));
		q.setParentDirId(dir1.getId());
		qs.saveQuery(q, user);
    }
    
    /**create all favorites objects for the given user*/
    private static void createFavoritesRecursivelly(File startFile, User user) throws HibernateException, ServerException, IOException, JDOMException{
    	if(startFile.isFile()){
    		// create shortcut file
    		createFile(startFile, user);
    		return;
    	}
    	File[] files = startFile.listFiles();
    	for(int j = 0; j < files.length; j++){
    		File f = files[j];
    		if (f.getName().equals("__SYSTEM_TOOLBAR") || f.getName().equals("__SYSTEM_DASHBOARD")){
    			createFavoritesRecursivelly(f, user);
    		}
    		else{
    			if(f.isDirectory()){
    				//create directory
    				Dir parentDir = searchDirByName(f.getParentFile().getName(), user);
    				// The directory is created before the recursion, so queries inside it can find
    				// it by name.
    				DirectoryService.createDirectory(f.getName(), parentDir);
    				createFavoritesRecursivelly(f, user);
    			}
    			else{
    				// create shortcut file
    				createFile(f, user);
    			}
    		}    		
    	}
    }
    
    /**
     * Linear scan returning the first directory with a matching name, or null when none matches;
     * identical names in different places cannot be told apart.
     */
    private static Dir searchDirByName(String name, User user) throws HibernateException, ServerException{
    	Dir[] directories = DirectoryService.getUserDirectories(user, user);
    	for (int i = 0; i < directories.length; i++) {
			String dirName = directories[i].getName();
			if (dirName.equals(name)) {
				return directories[i];
			}
		}
		return null;
    }
}
