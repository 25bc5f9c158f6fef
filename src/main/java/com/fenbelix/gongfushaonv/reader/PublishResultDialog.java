/*
 * Shows the result of an AnnotationPublisher upload and routes the user's choice back to it. The
 * constructor parses the server text as JSON and sets owner.resultCode to 1. If parsing fails, it
 * builds a fixed failure object with status 500 and sets resultCode to 0. onCreate fills the title
 * and reason from that object; when it carries a url, the link is written into
 * owner.annotation.author and the browser button opens it, and a non-empty bindurl adds a tappable
 * link. The cancel button hands control back through owner.sendResult.
 */
package com.fenbelix.gongfushaonv.reader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenbelix.gongfushaonv.BaseActivity;
import com.fenbelix.gongfushaonv.R;
import com.fenbelix.gongfushaonv.blog.WebViewActivity;

import org.json.JSONObject;

public  final class PublishResultDialog extends Dialog implements android.view.View.OnClickListener, android.view.View.OnTouchListener{
	 final AnnotationPublisher owner;
	private Button browserButton;
	private Button cancelButton;
	private TextView linkView;
	private JSONObject response;
	private String bindUrl = "";
	private int statusCode ;

	public PublishResultDialog(AnnotationPublisher owner, Context context, String response, int status) {
		super(context, R.style.noback_dialog);
		this.owner = owner;
		this.statusCode = status;
		try {
			// resultCode becomes 1 whenever the text is valid JSON, whatever the HTTP status.
			this.response = new JSONObject(response);
			owner.resultCode = 1;
		} catch (Exception e) {
			try {
				// Forcing 500 makes onCreate pick the failure title, since any status other than
				// 200 does.
				statusCode = 500;
				this.response = new JSONObject();
				this.response.put("reason", "书摘发布失败，请稍后再试。");
				this.response.put("url", "");
				this.response.put("syncresult", 1);
				this.response.put("syncreson", "微博未绑定。");
				this.response.put("bindurl", "");
				owner.resultCode = 0;
			} catch (Exception e1) {
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(browserButton)) {
			// annotation.author holds the url that onCreate copied from the response, because this
			// button is wired up only when that url is non-empty.
			BaseActivity.startLoadingActivity(owner.activity, WebViewActivity.class, owner.annotation.author);
		} else if (v.equals(cancelButton)) {
			owner.sendResult();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_confirm);
		this.setContentView(R.layout.comment_sender_backdialog);
		String link = "";
		try {
			try{
				// getString throws when a key is absent, which leaves link or bindUrl at its empty
				// default; a missing url also skips reading bindurl.
				link = response.getString("url");
				bindUrl =  response.getString("bindurl");
			}catch(Exception e){};
			
			linkView = (TextView) findViewById(R.id.comment_senderback_link);
			browserButton = (Button) findViewById(R.id.comment_senderback_browser_but);
			cancelButton = (Button) findViewById(R.id.comment_senderback_cancel_but);
			
			// Without a link, only the cancel button is wired, and the browser button and link
			// view are hidden.
			if(null==link||link.length()<=0){
				String title = "发布成功";
				if (statusCode != 200) {
					title = "发布失败";
				}
				((TextView) findViewById(R.id.comment_senderback_title)).setText(title);
				((TextView) findViewById(R.id.comment_senderback_content)).setText(response.optString("reason"));
				linkView.setVisibility(View.GONE);
				browserButton.setVisibility(View.GONE);
				cancelButton.setOnClickListener(this);
				
			}else{
				owner.annotation.author = link;
				String title = "发布成功";
				if (statusCode != 200) {
					title = "发布失败";
				}
		 
				((TextView) findViewById(R.id.comment_senderback_title)).setText(title);
				((TextView) findViewById(R.id.comment_senderback_content)).setText(response.optString("reason"));
				if (bindUrl.length() > 0) {
					String bindMsg = "<a href=\"" + bindUrl + "\"><u>" + "立即绑定账号 " + "</u></a>";
					linkView.setText(Html.fromHtml(bindMsg));
					linkView.setLinkTextColor(getContext().getResources().getColor(R.color.comment_senderback_dia_linkcol));
					linkView.setOnTouchListener(this);
				} else {
					linkView.setVisibility(View.GONE);
				}

				browserButton.setOnClickListener(this);
				cancelButton.setOnClickListener(this);
			
			}
			
		} catch (Exception e) {
		}

		// FLAG_DIM_BEHIND with dimAmount 0 leaves the activity behind the dialog undarkened.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0F;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The link text darkens on press. On release it regains its resource colour and opens
		// bindUrl, and any other action, such as a cancel, also restores the colour. Returning
		// true consumes every event, so the TextView's own link handling never runs.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v.equals(linkView)) {
				linkView.setLinkTextColor(Color.parseColor("#222222"));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (v.equals(linkView)) {
				linkView.setLinkTextColor(getContext().getResources().getColor(R.color.comment_senderback_dia_linkcol));
				BaseActivity.startLoadingActivity(owner.activity, WebViewActivity.class, bindUrl);
			} 
			break;
		default:
			if (v.equals(linkView)) {
				linkView.setLinkTextColor(getContext().getResources().getColor(R.color.comment_senderback_dia_linkcol));
			}
			
			break;
		}

		return true;
	}
	
	
}
