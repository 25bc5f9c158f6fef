/*
 * An activity for editing a comment on a passage: it receives a BookMark under "biData", shows its
 * text, label, note, tag text and comment, and on OK copies the edited fields back into that
 * BookMark. Tags are kept in the "comtags" preferences as JSON arrays under "currenttags" and
 * "totletags". The marker "aa" there means nothing is stored, and string-array resources then
 * supply defaults. The edit button opens a TagsPanel, and the back key or the panel's "tagsback"
 * view rebuilds the main form through initViews. onTouch drives the pressed images, keeps the two
 * sync checkboxes consistent and opens the add-tag dialogs.
 */
package com.fenbelix.gongfushaonv.reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.book.BookMark;
import com.fenbelix.gongfushaonv.db.SettingsPrefs;
import com.fenbelix.gongfushaonv.dialog.RemindDialog;

import java.util.Vector;

import org.json.JSONArray;

public class CommentAddActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	
	/**
	 * These hold the current tags and the wider tag library; both are loaded in onCreate before
	 * initViews reads them.
	 */
	public Vector tags;
	public Vector totalTags;
	private LinearLayout rootLayout;
	private BookMark bookInfo;
	private Button editButton;
	private Button okButton;
	private Button cancelButton;
	private EditText tagEdit;
	private ImageButton backButton;
	private TagsPanel tagsPanel;
	private CheckBox webCheckBox;
	private CheckBox weiboCheckBox;
	
	/**
	 * Each tag is followed by ";", so [a, b] gives "a;b;", and an empty vector gives an empty
	 * string.
	 */
	private static String joinTags(Vector tags) {
		String result = "";
		for (int i = 0; i<tags.size(); i++) {
			result = result+(String)tags.elementAt(i)+";";
		}
		return result;
	}
	private static Vector loadDefaultTags(int arrayId, Context context) {
		Vector result = new Vector();
		final Resources res = context.getResources();	
		final String[] names = res.getStringArray(arrayId);
		for (int i = 0; i<names.length;i++){
			result.addElement(names[i]);
		}
		return result ;
	}
	/**
	 * Null or "aa" selects the resource defaults; otherwise the JSON array is parsed. A parse
	 * error is swallowed and the tags read before it are returned, so "" or malformed text yields
	 * an empty or partial list.
	 */
	private static Vector loadTags(int arrayId,String json, Context context) {
		Vector tags = new Vector();
		if (json!= null && !json.equals("aa")) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i =0; i<array.length();i++) {
					tags.addElement(array.getString(i));
				}
			} catch (Exception e) {}
		} else {
			tags = loadDefaultTags(arrayId,context);
		}
		return tags;
	}
	/**
	 * Runs again whenever the tags panel is left, rebuilding the whole layout from bookInfo and
	 * re-attaching every listener. Typed edits therefore survive only if they were first copied
	 * into bookInfo, as onClick does for the edit button.
	 */
	private void initViews() {
		setContentView(R.layout.view_comment_add);	
		rootLayout = (LinearLayout)findViewById(R.id.view_comment_add);
		if(bookInfo!=null){
			EditText editContent = (EditText) rootLayout.findViewById(R.id.View_Content);
			editContent.setText(bookInfo.text);
			editContent.setFocusable(false);
			EditText editAuthor = (EditText) rootLayout.findViewById(R.id.View_Author);
			editAuthor.setText(bookInfo.label);
			editAuthor.setOnClickListener(this);
			EditText editName = (EditText) rootLayout.findViewById(R.id.View_Name);
			editName.setText(bookInfo.note);
			editName.setOnClickListener(this);
		}
		tagEdit = (EditText) rootLayout.findViewById(R.id.View_CommentTag);
		// chapterTitle carries the saved tag text; when it is empty, the joined current tags are
		// shown instead.
		if(bookInfo.chapterTitle!=null&&bookInfo.chapterTitle.length()>0){
			tagEdit.setText(bookInfo.chapterTitle);
		} else {
			tagEdit.setText(joinTags(tags));
		}
		tagEdit.setFocusable(false);
		EditText editComment = (EditText) rootLayout.findViewById(R.id.View_ComContent);
		editComment.setOnClickListener(this);
		// bookTitle carries the comment body.
		if(bookInfo.bookTitle!=null&&bookInfo.bookTitle.length()>0){
			editComment.setText(bookInfo.bookTitle);
		}
		TextView bookTitle = (TextView) rootLayout.findViewById(R.id.view_comment_add_booktitle);
		bookTitle.setText(bookInfo.note);
		EditText comContent = (EditText) rootLayout.findViewById(R.id.View_ComContent);
		comContent.setSelected(false);
		
		webCheckBox = (CheckBox) rootLayout.findViewById(R.id.comment_commit_web);
		weiboCheckBox = (CheckBox) rootLayout.findViewById(R.id.comment_commit_weibo);
        // The checkboxes start from the saved sync preferences. A custom button drawable shows the
        // checked state because onTouch swaps it by hand.
        boolean webSelected = SettingsPrefs.getBoolean(this,
                getString(R.string.synShuzhai));
        if (webSelected) {
        	webCheckBox.setChecked(true);
        	webCheckBox.setButtonDrawable(R.drawable.comment_edit_checkbox_on);
        }
        boolean weiboSelected = SettingsPrefs.getBoolean(this,
                getString(R.string.synWeibo));
        if(weiboSelected) {
        	weiboCheckBox.setChecked(true);
        	weiboCheckBox.setButtonDrawable(R.drawable.comment_edit_checkbox_on);
        }
        webCheckBox.setOnTouchListener(this);
        weiboCheckBox.setOnTouchListener(this);
        
		editButton = (Button) rootLayout.findViewById(R.id.view_comment_editbut);
		editButton.setOnClickListener(this);
		okButton = (Button) rootLayout.findViewById(R.id.view_comment_add_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) rootLayout.findViewById(R.id.view_comment_add_cancel);
		cancelButton.setOnClickListener(this);
		backButton = (ImageButton) rootLayout.findViewById(R.id.view_comment_add_back_imgbut);
		backButton.setOnTouchListener(this);
	}
	/**
	 * Called from BookReader.onDestroy: it prepends the current tags to the library in their
	 * original order, then resets the current tags to "aa". Walking backwards and inserting at 0
	 * keeps the order: current [a, b] with library [x] gives [b, x] and then [a, b, x]. When
	 * nothing is stored, loadTags returns the resource defaults, so those are the tags moved.
	 */
	public static void moveCurrentTagsToTotal(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("comtags", Context.MODE_PRIVATE);
		Vector currentTags = loadTags(R.array.comment_current_tags, 
				prefs.getString("currenttags", "aa"), context);
		if (currentTags != null && currentTags.size()>0) {
			Vector totalTags = loadTags(R.array.comment_totle_tags, 
					prefs.getString("totletags", "aa"), context);
			for(int i=currentTags.size()-1;i>=0;i--) {
				totalTags.add(0, currentTags.elementAt(i));
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("currenttags", "aa");
			editor.putString("totletags", toJsonString(totalTags));
			editor.commit();
		} 
	}
	/**
	 * Each element is added with JSONArray.put; both preference keys use this format.
	 */
	static String toJsonString(Vector v) {
		JSONArray array = new JSONArray();
		for (int i =0; i<v.size();i++) {
			array.put(v.elementAt(i));
		}
		return array.toString();
	}
	final void loadSavedTags() {
		SharedPreferences prefs = this.getSharedPreferences("comtags", Context.MODE_PRIVATE);
		tags = loadTags(R.array.comment_current_tags, 
				prefs.getString("currenttags", "aa"), this);
		totalTags = loadTags(R.array.comment_totle_tags, 
				prefs.getString("totletags", "aa"), this);
	}
	// Stores the current tags and the tag library in the preferences.
	void saveTagsToLocal() {
		// commit writes synchronously and overwrites both keys each time.
		SharedPreferences.Editor editor = this.getSharedPreferences("comtags", Context.MODE_PRIVATE).edit();
		editor.putString("currenttags", toJsonString(tags));
		editor.putString("totletags", toJsonString(totalTags));
		editor.commit();
	}
	// Hides the soft keyboard after the add-tag dialog is dismissed.
	void hideSoftInput() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	@Override
	public void onClick(View view) {
		// Before the tags panel replaces the form, the typed label, note and comment are copied
		// into bookInfo so initViews can restore them on return.
		if(editButton.equals(view)){
			EditText editAuthor = (EditText) rootLayout.findViewById(R.id.View_Author);
			this.bookInfo.label = editAuthor.getText().toString();
			EditText editName = (EditText) rootLayout.findViewById(R.id.View_Name);
			this.bookInfo.note = editName.getText().toString();
			EditText editComment = (EditText) rootLayout.findViewById(R.id.View_ComContent);
			this.bookInfo.bookTitle = editComment.getText().toString();
			tagsPanel = new TagsPanel(this);
		}else if(okButton.equals(view)){
			EditText editComment = (EditText) rootLayout.findViewById(R.id.View_ComContent);
			this.bookInfo.bookTitle = editComment.getText().toString();
			EditText editTag = (EditText) rootLayout.findViewById(R.id.View_CommentTag);
			this.bookInfo.chapterTitle = editTag.getText().toString();
			EditText editAuthor = (EditText) rootLayout.findViewById(R.id.View_Author);
			this.bookInfo.label = editAuthor.getText().toString();
			// A label equal to this placeholder string is saved as empty.
			if(bookInfo.label!=null&&bookInfo.label.equals("暂无")){
				bookInfo.label="";
			}
			EditText editName = (EditText) rootLayout.findViewById(R.id.View_Name);
			this.bookInfo.note = editName.getText().toString();
			// The note field must be non-empty, otherwise a toast is shown and the activity stays
			// open; the checkbox choices are remembered only on a valid save.
			if(bookInfo.note!=null&&bookInfo.note.length()>0){
			    SettingsPrefs.saveBoolean(this, getString(R.string.synShuzhai),webCheckBox.isChecked());
			    SettingsPrefs.saveBoolean(this, getString(R.string.synWeibo),weiboCheckBox.isChecked());
			    // With web sync on, publishing goes to AnnotationPublisher with 1 or 0 for the
			    // weibo choice and a ResultHandler callback, and this method does not finish the
			    // activity itself. Otherwise the result is returned at once.
			    if (webCheckBox.isChecked()) {          
					AnnotationPublisher publisher = new AnnotationPublisher(this,bookInfo,(weiboCheckBox.isChecked())?1:0);
					publisher.setCallback(new ResultHandler(this));
			    } else {
			    	setResult(Activity.RESULT_OK, getIntent());
			    	finish();
			    }
		    }else{
		    	BookReader.showToast("书名不能为空", this);
		    }
		}else if(cancelButton.equals(view)){
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);                //隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);          //设置全屏
        // bookInfo must be set and the tags loaded before initViews, which reads both.
        bookInfo = (BookMark) this.getIntent().getSerializableExtra("biData");
        loadSavedTags();
		initViews();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the tags panel is open, back returns to the main form and refills the tag
			// field from the current tags, replacing any saved tag text; otherwise back cancels
			// the activity.
			if (this.tagsPanel!= null) {
				initViews();
				tagEdit.setText(joinTags(tags));
				tagsPanel = null;
			} else {
				this.setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		// Returning false at the end lets each view's own handling run as well, so a CheckBox
		// still toggles its checked state after these drawable changes.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if (this.backButton.equals(v)) {
				v.setBackgroundResource(R.drawable.comment_tags_back_but_down);
			} else if (this.webCheckBox.equals(v)) {
				// On press, the drawable is set to the state the box will have once its click
				// toggles it. Weibo sync depends on web sync: clearing web also clears weibo, and
				// checking weibo also checks web.
				if (webCheckBox.isChecked()) {
					webCheckBox.setButtonDrawable(R.drawable.comment_edit_checkbox_off);
					if(weiboCheckBox.isChecked()){
						weiboCheckBox.setButtonDrawable(R.drawable.comment_edit_checkbox_off);
						weiboCheckBox.setChecked(false);	
					}
				} else {
					webCheckBox.setButtonDrawable(R.drawable.comment_edit_checkbox_on);
				}
			} else if (this.weiboCheckBox.equals(v)) {
				if (weiboCheckBox.isChecked()) {
					weiboCheckBox.setButtonDrawable(R.drawable.comment_edit_checkbox_off);
				} else {
					weiboCheckBox.setButtonDrawable(R.drawable.comment_edit_checkbox_on);
					if(!webCheckBox.isChecked()){
						webCheckBox.setButtonDrawable(R.drawable.comment_edit_checkbox_on);
						webCheckBox.setChecked(true);
					}
				}
			} else {
				// Views of the tags panel and the add-tag dialog are told apart by their tag
				// strings and only get pressed images here.
				String tag = (String)v.getTag();
				if (tag!= null &&tag.length()>0) {
					if (tag.equals("tagsback")) {
						v.setBackgroundResource(R.drawable.comment_tags_back_but_down);
					} else if (tag.equals("addNewTag")) {
						v.setBackgroundResource(R.drawable.comment_tags_new_but_down);
					} else if (tag.equals("tagdiaadd")) {
						v.setBackgroundResource(R.drawable.comment_tags_add_dia_but_down);
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Releasing the back image button cancels the whole activity, unlike the panel's
			// "tagsback" view, which returns to the main form.
			if (this.backButton.equals(v)) {
				v.setBackgroundResource(R.drawable.comment_tags_back_but_up); 
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}  else {
				String tag = (String)v.getTag();
				if (tag!= null &&tag.length()>0) {
					if (tag.equals("tagsback")) { 
						v.setBackgroundResource(R.drawable.comment_tags_back_but_up);
						initViews();
						tagEdit.setText(joinTags(tags));
						tagsPanel = null;
					} else if (tag.equals("addNewTag")) {
						v.setBackgroundResource(R.drawable.comment_tags_new_bug_up);
						// Adding is refused once 5 current tags exist, and a reminder dialog is
						// shown instead.
						if (tags.size()>=5) {
							RemindDialog dia = new RemindDialog(this,"当前标签已满（最多5个），请移除部分标签到标签库后再添加新标签。");
							dia.setCallback(new CommentAddListener(this));
							dia.show();
						} else {
							// The dialog is kept in newTagDialog so the "tagdiaadd" release can
							// dismiss it and let tagsPanel save the entered tag.
							newTagDialog = new AddTagDialog(this,this);
							newTagDialog.show();
						}
					} else if (tag.equals("tagdiaadd")) {
						v.setBackgroundResource(R.drawable.comment_tags_add_dia_but_up);
						newTagDialog.dismiss();
						tagsPanel.saveTag();
						newTagDialog = null;
					}
				}	
			}
			break;
		// Any other action, such as a cancelled gesture, restores the released images.
		default:
			if (this.backButton.equals(v)) {
				v.setBackgroundResource(R.drawable.comment_tags_back_but_up);
			} else {
				String tag = (String)v.getTag();
				if (tag!= null &&tag.length()>0) {
					if (tag.equals("tagsback")) {
						v.setBackgroundResource(R.drawable.comment_tags_back_but_up);
					} else if (tag.equals("addNewTag")) {
						v.setBackgroundResource(R.drawable.comment_tags_new_bug_up);
					} else if (tag.equals("tagdiaadd")) {
						v.setBackgroundResource(R.drawable.comment_tags_add_dia_but_up);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The open add-tag dialog, set on an "addNewTag" release and cleared after "tagdiaadd".
	 */
	AddTagDialog newTagDialog;
}
