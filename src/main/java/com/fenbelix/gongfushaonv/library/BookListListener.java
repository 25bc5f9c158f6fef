/*
 * Callbacks a book list uses to reach its host screen. LibraryAdapter's row listeners call
 * onItemChecked and onItemClicked with row positions as ids, and RecentActivity implements all
 * six.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Intent;

/**
 * 用于对书籍列表常用操作的监听
 */
public interface BookListListener {
	public void onItemChecked(int id, boolean checked);	//列表条目勾选状态改变
	public void launchIntent(Intent intent);			//启动给定的Intent
	public void onBookDeleted(boolean deleteFile, BookItem toDel);	//长点条目，选择删除后回调
	public boolean hasBook(String path);				//书库是否含有这本书
	public void onItemClicked(int id);					//条目被短点击
	public void onItemLongClicked(int id);				//条目被长点击，弹出删除确认
}
