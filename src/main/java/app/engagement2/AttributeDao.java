/*
 * Room data-access interface for the attributes table; Room builds the implementation from the
 * annotated SQL, and every query matches rows by the attributeName primary key.
 */
package app.engagement2;

import java.util.List;

import androidx.room.Query;
import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface AttributeDao {
    /**
     * A plain insert aborts on a name that already exists, so existing rows change through
     * updateAttributeValue instead.
     */
    @Insert
    void insertAttributes(Attribute... attributes);

    @Query("SELECT * FROM attributes where attributeName = :attributeName LIMIT 1")
    Attribute getAttribute(String attributeName);

    @Query("SELECT * FROM attributes where attributeName IN (:attributeNameValues)")
    List<Attribute> getAttributes(List<String> attributeNameValues);

    @Query("UPDATE attributes SET attribute_value = :attributeValue WHERE attributeName = :attributeName")
    void updateAttributeValue(String attributeName, String attributeValue);
}
