package app.engagement2;

import l4.P_2;

import m.O_2;

/**
 * attributeName is the key the attributes queries filter on, and the value is kept as a String in
 * attribute_value.
 */
@l4.t_2(tableName = "attributes")
public class Attribute {
    @O_2
    @P_2
    public String attributeName;
    @l4.i_2(name = "attribute_value")
    public String attributeValue;
}
