package app.engagement2;

import java.util.List;

import l4.T_2;

@l4.k_2
public interface AttributeDao {
    @l4.F_2
    void insertAttributes(Attribute... attributes);

    /**
     * Returns at most one row.
     */
    @T_2("SELECT * FROM attributes where attributeName = :attributeName LIMIT 1")
    Attribute getAttribute(String str);

    /**
     * Names with no stored row are absent from the returned list.
     */
    @T_2("SELECT * FROM attributes where attributeName IN (:attributeNameValues)")
    List<Attribute> getAttributes(List<String> list);

    /**
     * Changes only an existing row, so an unknown attributeName updates nothing.
     */
    @T_2("UPDATE attributes SET attribute_value = :attributeValue WHERE attributeName = :attributeName")
    void updateAttributeValue(String str, String str2);
}
