package com.renvolor.framework.common.navigation;

/**
 * A page showing a list whose column layout the user can manage.
 */
public interface IListViewer {

	public void manageListLayout();

	public void hideZeroColumns();

	public void hideSameValueColumns();

	public void resetListLayout();

	public void hideBlankColumns();

	public void showAllColumns();
}
