/*
 * Imports XML schema definitions from the file system into the database, using one ImportSchema
 * run per schema. Each named method fixes the arguments for one schema and calls createSchema,
 * which builds the .xsd and .xml paths from the static root directory, the subdirectory and the
 * file name. main imports a single schema from command-line arguments.
 */
package com.landarel.server.util;

import java.io.File;

import net.sf.hibernate.HibernateException;

/**
 * Create all schema necessary.
 *
 */
public class SchemasCreator
{
	/**
	 * Root directory for XML schemas definitions.
	 */
	private static String rootDir = "schemas";

	/**
	 * Create all real/existing from file system schemas that should be in base.
	 * @throws HibernateException
	 */
	public static void createAllRealSchemas() throws HibernateException
	{
		// Runs the four imports in this fixed order; the project report schema is created only
		// when its own method is called.
		createFormatSchema();
		createGenericDocumentSchema();
		createResearchNotesSchema();
		createProjectManagementSchema();
	}

	/**
	 * Create format schema.
	 * @throws HibernateException
	 */
	public static void createFormatSchema() throws HibernateException
	{
		createSchema("Format", "http://www.vendor.example/lab/format", "format", "Format schema", "default formatting schema", "format");
	}

	/**
	 * Create generic document schema.
	 * @throws HibernateException
	 */
	public static void createGenericDocumentSchema() throws HibernateException
	{
		createSchema("GenericDocument", "http://www.institute.example/GenericDocument", "genericdoc", "Generic document", "Generic Document schema", "GenericDocument");
	}

	/**
	 * Create project management schema.
	 * @throws HibernateException
	 */
	public static void createProjectManagementSchema() throws HibernateException
	{
		createSchema("ProjectManagement", "http://www.institute.example/ProjectManagement", "projectmanagement", "Project notes", "Project Management schema", "ProjectManagement");
	}

	/**
	 * Create project report schema.
	 * @throws HibernateException
	 */
	public static void createProjectReportSchema() throws HibernateException
	{
		createSchema("ProjectReport", "http://www.institute.example/ProjectReport", "projectreport", "Research report", "Project Report schema", "ProjectReport");
	}

	/**
	 * Create research notes schema.
	 * @throws HibernateException
	 */
	public static void createResearchNotesSchema() throws HibernateException
	{
		createSchema("ResearchNotes", "http://www.institute.example/ResearchNotes", "researchnotes", "Research notes", "Research Notes schema", "ResearchNotes");
	}

	/**
	 * Create a schema.
	 * @param subDirName directory name under root dir (see {@link #setRootDir(String)}) for schema definitions.
	 * @param url URl of root element
	 * @param prefix namespace prefix
	 * @param name optional for naming schema object
	 * @param description optional for naming schema object
	 * @param fileName name for file (without extensions) that contains XML schema description
	 * @throws HibernateException
	 */
	static public void createSchema(
					String subDirName,
					String url,
					String prefix,
					String name,
					String description,
					String fileName) throws HibernateException
	{
		// Each schema gets a fresh ImportSchema, driven through init, createSchema and finish in
		// that order.
		ImportSchema importSchema = new ImportSchema();
		importSchema.init();
		// Both files share one base path. With the default root, the Format schema reads
		// schemas/Format/format.xsd and schemas/Format/format.xml, joined with the platform's
		// File.separator.
		importSchema.createSchema(
						url,
						prefix,
						name,
						description,
						rootDir+File.separator+subDirName+File.separator+fileName+".xsd",
						rootDir+File.separator+subDirName+File.separator+fileName+".xml");
		importSchema.finish();
	}

	/**
	 * Main.
	 * @param args arguments <b>must</b> be specified: subdirectory, url,
	 *  prefix and name; the description is built from the name.
	 * @throws IllegalArgumentException if fewer than 4 arguments are given.
	 * @throws HibernateException
	 */
	static public void main(String[] args) throws Exception
	{
		// Only the first four arguments are read, and any extra ones are ignored.
		if(args.length<4)
		{
			throw new IllegalArgumentException("Should specify directory/file name, url, prefix and schema name.");
		}
		String subDirName =args[0];
		String url =args[1];
		String prefix = args[2];
		String name = args[3];

		// The description and file name are derived. For example, arguments Notes, a url, nt and
		// Notes give the description "Notes schema" and the files Notes/Notes.xsd and
		// Notes/Notes.xml under the root.
		String description = name+" schema";
		String fileName = subDirName;

		createSchema(subDirName, url, prefix, name, description, fileName);
	}

	/**
	 * Set root dir.
	 * @param newRootDir root dir
	 */
	static public void setRootDir(String newRootDir)
	{
		// rootDir is static, so this changes the paths used by every later createSchema call in
		// the JVM.
		rootDir = newRootDir;
	}
}
