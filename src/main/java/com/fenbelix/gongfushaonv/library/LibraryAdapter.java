/*
 * Binds list rows in two modes chosen by folderState.isFoldersMode. Folder rows show a name, a
 * book count and an imported count. File rows show a trimmed title, a byte size, an import status
 * and a type icon, and row 0 becomes a back row. Every element of items is read as a FolderItem.
 * Row clicks and checkbox changes reach listener through ItemClickListener and
 * ItemCheckedListener, which use each view's id as the row position.
 */
package com.fenbelix.gongfushaonv.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;

import java.util.ArrayList;

/**
 * 书库适配器
 */
public final class LibraryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
	/**
	 * Kept by reference from the constructor, so the caller's later edits show after
	 * notifyDataSetChanged.
	 */
	private ArrayList items;

	private Bitmap brmIcon;
	private Bitmap txtIcon;
	private Bitmap umdIcon;
	private Bitmap dirIcon;
	private Bitmap backIcon;
    
	private FoldersAndFiles folderState;
	/**
	 * Package-private so that ItemClickListener and ItemCheckedListener can read it.
	 */
	BookListListener listener;
    
	public LibraryAdapter(Context context, ArrayList list,
			BookListListener listener, FoldersAndFiles folderState) {
		inflater = LayoutInflater.from(context);
		
		// Each icon is decoded once here and shared by every row instead of being decoded in
		// getView.
		brmIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.library_brm);
		txtIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.library_txt);
		umdIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.library_umd);
		dirIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.library_dir);
		backIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.library_back2folder);
		
		items = list;
		this.listener = listener;
		this.folderState = folderState;
	}

	////////////////////// implementation of BaseAdapter////////////////////////////
	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		// Returns the position itself, not the element, so callers that need the FolderItem must
		// index items directly.
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View item;
		// New rows get a ViewHolder stored as the view tag, and recycled rows reuse it. Every
		// visibility and text must therefore be set again on each bind, which is why both branches
		// below set visibility.
		if (convertView==null) {
			item = inflater.inflate(R.layout.library_list_item, null);
			
			holder = new ViewHolder();
	        holder.title = (TextView)item.findViewById(R.id.libitem_name);
	        holder.size = (TextView)item.findViewById(R.id.libitem_size);
	        holder.icon = (ImageView)item.findViewById(R.id.libitem_icon);
	        holder.doneLabel = (TextView)item.findViewById(R.id.libitem_done);
	        holder.importCount = (TextView)item.findViewById(R.id.libitem_impcnt);
	        holder.checkBox = (CheckBox)item.findViewById(R.id.libitem_toimp);
	        item.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
			item = convertView;
		}
		item.setClickable(true);
		item.setFocusable(true);
		item.setBackgroundResource(android.R.drawable.menuitem_background);
		// The row id is its position, which ItemClickListener hands to onItemClicked. It is set on
		// every bind because a recycled view carries an old position, and a new click listener is
		// created each time.
		item.setId(position);
		item.setOnClickListener(new ItemClickListener(this));
		
		// In file mode row 0 is the back row, and its element in items is not read.
		if (position==0 && !folderState.isFoldersMode()) {
			holder.checkBox.setVisibility(TextView.GONE);
			holder.doneLabel.setVisibility(TextView.GONE);
			holder.importCount.setVisibility(TextView.GONE);
			holder.title.setText("返回上一层");
			holder.size.setVisibility(TextView.GONE);
			holder.icon.setImageBitmap(backIcon);
			return item;
		}
		else {
			holder.checkBox.setId(position);
			// This listener is installed before setChecked is called below, so a checked-state
			// change made while binding also reaches onItemChecked for this position.
			holder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this));
			holder.doneLabel.setVisibility(TextView.VISIBLE);
			holder.checkBox.setVisibility(TextView.VISIBLE);
			holder.importCount.setVisibility(TextView.VISIBLE);
			holder.size.setVisibility(TextView.VISIBLE);
		}
		
		if (folderState.isFoldersMode()) {
	        holder.doneLabel.setVisibility(TextView.GONE);
	        holder.title.setText(((FolderItem)items.get(position)).name);
	        holder.size.setText(((FolderItem)items.get(position)).fileCount+"本电子书");
	        holder.importCount.setText("已导入"+(((FolderItem)items.get(position)).importedCount)+"本");
	        holder.icon.setImageBitmap(dirIcon);
	        holder.checkBox.setChecked(((FolderItem)items.get(position)).checked);
	        holder.checkBox.setEnabled(true);
	        
	        // A fully imported folder, for example 5 files with 5 imported, hides its checkbox
	        // with INVISIBLE, which keeps its space in the layout.
	        if (((FolderItem)items.get(position)).importedCount==((FolderItem)items.get(position)).fileCount)
	        	holder.checkBox.setVisibility(CheckBox.INVISIBLE);
		} else {
	        holder.checkBox.setEnabled(true);
	        holder.importCount.setVisibility(TextView.GONE);
	        holder.doneLabel.setText("已导入");
	        
	        // Remove suffix .BRM .TXT .UMD
	        String title = ((FolderItem)items.get(position)).name;
	        // Cuts the last four characters: "abc.txt" becomes "abc", and a name of four
	        // characters or fewer stays whole.
	        if (title.length() > 4) {
	        	title = title.substring(0, title.length() - 4);
	        }

        	holder.title.setText(title);
	        
        	// Uses 1000-based units: 57 gives 57B, 2500 gives 2.5KB and 3400000 gives 3.4MB.
        	// String.format uses the default locale, so the decimal mark may vary.
        	int fileSize = ((FolderItem)items.get(position)).fileCount;
        	String fileSizeStr = fileSize<100 ?
		        	fileSize + "B" :
		            (fileSize<1000000 ?
		            	String.format("%.1fKB", fileSize/1000.0f) : String.format("%.1fMB", fileSize/1000000.0f));
            holder.size.setText(fileSizeStr);
            holder.checkBox.setChecked(((FolderItem)items.get(position)).checked);
            
            // A blocked file (one the library holds) loses its checkbox. The label reads 无法导入 when
            // hasBook reports it held as unreadable (status 3), otherwise it keeps 已导入.
            if (((FolderItem)items.get(position)).cannotImport) {
            	holder.checkBox.setVisibility(CheckBox.GONE);
            	if (listener.hasBook(((FolderItem)items.get(position)).path))
            		holder.doneLabel.setText("无法导入");
            } else
            	holder.doneLabel.setVisibility(TextView.GONE);
            
            // The icon follows the lowercased name's ending, and any name not ending in .brm or
            // .umd gets the txt icon.
            String name = ((FolderItem)items.get(position)).name.toLowerCase();
            if (name.endsWith(".brm"))
	        	holder.icon.setImageBitmap(brmIcon);
	        else if (name.endsWith(".umd"))
	        	holder.icon.setImageBitmap(umdIcon);
	        else
	        	holder.icon.setImageBitmap(txtIcon);
		}
		return item;
	}
}
