package app.ui.tags;

import core.BaseItem;

import markers.Keep2;

@sdk.PublicApi
public class TaggedView extends BaseItem {
  @sdk.PublicApi
  public TaggedView(@Keep2 String v) {
    super(v);
  }
}
