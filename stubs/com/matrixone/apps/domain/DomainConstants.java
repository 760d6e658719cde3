// Host stand-in: the platform's select and attribute names.
package com.matrixone.apps.domain;

public interface DomainConstants {
    String SELECT_ID = "id";
    String SELECT_TYPE = "type";
    String SELECT_NAME = "name";
    String SELECT_REVISION = "revision";
    String SELECT_OWNER = "owner";
    String SELECT_LOCKED = "locked";
    String SELECT_LOCKER = "locker";
    String SELECT_FILE_NAME = "format.file.name";
    String ATTRIBUTE_TITLE = "Title";
}
