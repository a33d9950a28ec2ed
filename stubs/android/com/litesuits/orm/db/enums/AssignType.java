// Stand-in for LiteOrm 1.9 (com.litesuits.orm), written for this app: key assignment.
package com.litesuits.orm.db.enums;

/** AUTO_INCREMENT: SQLite picks the key of a new row (field value 0) and writes it back. */
public enum AssignType {
    AUTO_INCREMENT
}
