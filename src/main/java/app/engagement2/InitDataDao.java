package app.engagement2;

import l4.T_2;

@l4.k_2
public interface InitDataDao {

  @l4.F_2
  void insertAll(InitData... appInfoDatas);

  @T_2("DELETE FROM init_data")
  void deleteAll();

  /**
   * There is no ORDER BY, so which row comes back is unspecified when several exist.
   */
  @T_2("SELECT * FROM init_data LIMIT 1")
  InitData getInitData();
}
