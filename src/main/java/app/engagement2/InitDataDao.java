/*
 * Declares Room calls that insert init_data rows, delete every row, and read at most one row.
 */
package app.engagement2;

import androidx.room.Query;
import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface InitDataDao {

  @Insert
  void insertAll(InitData... appInfoDatas);

  @Query("DELETE FROM init_data")
  void deleteAll();

  @Query("SELECT * FROM init_data LIMIT 1")
  InitData getInitData();
}
