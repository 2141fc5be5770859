/*
 * Public-API subclass of BaseItem whose only constructor forwards its string argument to the
 * superclass.
 */
package app.ui.tags;

import core.BaseItem;

import annotation.Keep2;

@annotation.PublicApi
public class TaggedView extends BaseItem {
  @annotation.PublicApi
  public TaggedView(@Keep2 String v) {
    super(v);
  }
}
