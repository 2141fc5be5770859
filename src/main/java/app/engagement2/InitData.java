package app.engagement2;

import l4.P_2;

/**
 * InitDataDao reads a single row of this table and clears all rows at once.
 */
@l4.t_2(tableName = "init_data")
public class InitData {

    @P_2(autoGenerate = true)
    public int rowId;

    public String data;

    public Long createdAt;

    public Long updatedAt;

}
