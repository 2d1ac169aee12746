package com.landarel.entity;

//////////////////////////////////////////////////////////////////////
/** <p>IFileEntity.java.</p>
	<p>Interface for entities that appear as files.</p>
 */
public interface IFileEntity extends IOwnedEntity
{
	//////////////////////
	/** <p>Get the name of the file.</p>
		@return String
	 */
	String getName();

	//////////////////////
	/** <p>Get the identifier of the parent directory of the file.</p>
		@return Long
	 */
	Long getParentDirId();

    //////////////////////
    /** <p>Set the identifier of the file.</p>
        @param id
     */
    void setId(Long id);

    //////////////////////
    /** <p>Set the name of the file.</p>
        @param name
     */
    void setName(String name);

    //////////////////////
    /** <p>Set the identifier of the parent directory of the file.</p>
        @param id
     */
    void setParentDirId(Long id);
}
