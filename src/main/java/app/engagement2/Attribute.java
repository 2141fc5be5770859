/*
 * Room entity for one row of the attributes table: a unique, non-null name mapped to a nullable
 * string value.
 */
package app.engagement2;

import androidx.room.PrimaryKey;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ColumnInfo;

@Entity(tableName = "attributes")
public class Attribute {
    @NonNull
    @PrimaryKey
    public String attributeName;
    @ColumnInfo(name = "attribute_value")
    public String attributeValue;
}
