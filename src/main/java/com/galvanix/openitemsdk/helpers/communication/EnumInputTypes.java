package com.galvanix.openitemsdk.helpers.communication;

/**
 * Keyboard kind of a lookup item's input control, named by the InputType attribute of its tag
 * markup (TagInfo.getEnumInputType). The names must match the markup exactly.
 */
public enum EnumInputTypes {
    TEXT,
    NUMBER,
    DECIMAL,
    PHONE,
    EMAIL,
    PASSWORD,
    DATE,
    MULTILINE
}
