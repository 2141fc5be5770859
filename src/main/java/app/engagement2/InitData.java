/*
 * Room entity for init_data rows, with rowId assigned by Room on insert.
 */
package app.engagement2;

import androidx.room.PrimaryKey;
import androidx.room.Entity;

@Entity(tableName = "init_data")
public class InitData {

    @PrimaryKey(autoGenerate = true)
    public int rowId;

    public String data;

    public Long createdAt;

    public Long updatedAt;

}
