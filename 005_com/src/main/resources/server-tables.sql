-- Tables of the RMI server's database (MariaDB/MySQL), as the Hibernate mappings com/landarel/entity/*.hbm.xml
-- describe them, without foreign keys (the server's deletes rely on Hibernate cascades only).
-- Load it into an empty database before InitDb, e.g.: mariadb -h127.0.0.1 -P3307 -uipad -pipad ipaddb2 < server-tables.sql
create table iUserPermission (
   permissionId bigint not null,
   targetUserId bigint not null,
   entityId bigint not null,
   permissionValue tinyint,
   primary key (permissionId, targetUserId, entityId)
);
create table iUser (
   id bigint not null auto_increment,
   userLogin varchar(50) unique,
   password varchar(50),
   description varchar(100),
   enabled bit,
   isGroup bit,
   homeDirId bigint,
   primary key (id)
);
create table iElement (
   id bigint not null auto_increment,
   documentId bigint,
   parentId bigint,
   schemaElementId bigint,
   internalId bigint,
   isRoot bit,
   modified datetime,
   elementOrder integer,
   text mediumtext,
   userId bigint,
   primary key (id)
);
create table iQuery (
   id bigint not null auto_increment,
   queryTitle varchar(255),
   dirId bigint,
   userId bigint,
   description text,
   query mediumtext,
   resultType tinyint,
   transformId bigint,
   primary key (id)
);
create table iSchemaElementRelation (
   parentId bigint not null,
   childId bigint not null,
   occurMin integer,
   occurMax integer,
   primary key (parentId, childId)
);
create table iUserRelation (
   userParentId bigint not null,
   userChildId bigint not null,
   primary key (userParentId, userChildId)
);
create table iSchemaAttribute (
   id bigint not null auto_increment,
   schemaElementId bigint,
   codeName varchar(255),
   displayName varchar(255),
   description text,
   isMandatory bit,
   attributeOrder integer,
   type varchar(50),
   primary key (id)
);
create table iSchemaElement (
   schemaElementId bigint not null auto_increment,
   schemaId bigint,
   codeName varchar(255),
   displayName varchar(255),
   description text,
   style text,
   type integer,
   viewType integer,
   canBeRoot bit,
   primary key (schemaElementId)
);
create table iAttribute (
   attributeId bigint not null,
   elementOwnerId bigint not null,
   possibleAttributeValueId bigint,
   attributeValueFreeText varchar(255),
   primary key (attributeId, elementOwnerId)
);
create table iDocument (
   id bigint not null auto_increment,
   documentName varchar(255),
   dirId bigint,
   userId bigint,
   rootElementId bigint,
   typeUri varchar(255),
   primary key (id)
);
create table iShortcut (
   id bigint not null auto_increment,
   name varchar(255),
   dirId bigint,
   userId bigint,
   entityClassName varchar(255),
   entityId bigint,
   primary key (id)
);
create table iPossibleAttributeValue (
   possibleAttributeValueId bigint not null auto_increment,
   attributeId bigint,
   text varchar(255),
   description text,
   isDefault bit,
   isFree bit,
   primary key (possibleAttributeValueId)
);
create table iElementLock (
   id bigint not null auto_increment,
   elementId bigint,
   userId bigint,
   timeLocked datetime,
   ownerElementLockId bigint,
   primary key (id)
);
create table iDir (
   id bigint not null auto_increment,
   dirName varchar(255),
   dirParentId bigint,
   userId bigint,
   primary key (id)
);
create table iQueryTransformation (
   id bigint not null auto_increment,
   name varchar(255),
   text mediumtext,
   dirId bigint,
   userId bigint,
   primary key (id)
);
create table iAttachment (
   id bigint not null auto_increment,
   name varchar(255),
   type varchar(255),
   userId bigint,
   documentId bigint,
   primary key (id)
);
create table iPermission (
   id bigint not null auto_increment,
   className varchar(255),
   entityClassName varchar(255),
   primary key (id)
);
create table iSchema (
   id bigint not null auto_increment,
   uri varchar(255),
   prefix varchar(50),
   name varchar(255),
   description varchar(255),
   primary key (id)
);
