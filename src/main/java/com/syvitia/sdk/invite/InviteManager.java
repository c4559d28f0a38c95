/*
 * Starts invite screens and performs the sharing behind them. The static invite and inviteFacebook
 * overloads fill the singleton's locale, orientation, context, title and content, then start
 * FriendInviteActivity or FacebookFriendActivity; the shorter overloads default to landscape and
 * Locale.getDefault(). addRecommend builds an InvitePanel from the XML templates, routes its taps
 * to doInvite and records its elements. addMoreInvite lists other apps that accept ACTION_SEND
 * text/plain, leaving out those the recommended templates match, and shares to the picked one
 * through createShare. Calling addRecommend before addMoreInvite is what lets the recommended apps
 * be filtered out.
 */
package com.syvitia.sdk.invite;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Single shared instance holding the state of the latest invite call. Each static entry point
 * overwrites locale, screen orientation, context, title and content, so a later call replaces
 * what an earlier one set.
 */
public class InviteManager {
	/**
	 * Used for every intent, package query and string lookup. It stays null until an entry point
	 * or addRecommend sets it.
	 */
	Context context;
	String title;
	String content;
	public static final int ORIENTATION_LANDSCAPE = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	/**
	 * Stored without checking; only the 0 and 1 constants are defined for it. It is read through
	 * getScreenOrientation.
	 */
	private int screenOrientation;
	private Locale mLocale;

	/**
	 * Created once when the class loads. The private constructor prevents any other instance.
	 */
	private static InviteManager instance = new InviteManager();
	InvitePanel invitePanel;
	/**
	 * addRecommend appends to this list and nothing here clears it, so a second call adds the same
	 * templates again. isRecommend only tests for a match, so duplicates do not change its answer.
	 */
	private ArrayList<InviteElement> recommend = new ArrayList<InviteElement>();

	private InviteManager() {
	}

	/**
	 * Adjust team sense interface
	 * 
	 * @param context
	 *            The Activity
	 * @param locale
	 *            Obtain and language information
	 * @param screenOrientation
	 *            ORIENTATION_LANDSCAPE  ORIENTATION_PORTRAIT
	 * @param title
	 *            Share title
	 * @param content
	 *            Share information
	 */
	public static void invite(Context context, Locale locale,
			int screenOrientation, String title, String content) {
		// All shared fields are written before the activity starts, so the new screen reads this
		// call's values rather than the previous call's.
		InviteManager.getInstance().setLocale(locale);
		InviteManager.getInstance().screenOrientation = screenOrientation;
		InviteManager.getInstance().setContext(context);
		InviteManager.getInstance().setTitle(title);
		InviteManager.getInstance().setContent(content);
		InviteManager.getInstance().startInviteActivity();
	}

	/**
	 * Adjust Facebook Friends interface
	 * 
	 * @param context
	 *            The Activity
	 * @param locale
	 *            Obtain language information
	 * @param screenOrientation
	 *            ORIENTATION_LANDSCAPE  ORIENTATION_PORTRAIT
	 * @param title
	 *            Share title
	 * @param content
	 *            Share information
	 */
	public static void inviteFacebook(Context context, Locale locale,
			int screenOrientation, String title, String content) {
		InviteManager.getInstance().setLocale(locale);
		InviteManager.getInstance().screenOrientation = screenOrientation;
		InviteManager.getInstance().setContext(context);
		InviteManager.getInstance().setTitle(title);
		InviteManager.getInstance().setContent(content);
		InviteManager.getInstance().startFacebookActivity();
	}

	/**
	 * Adjust team sense interface
	 * @param context
	 *            The Activity
	 * @param locale
	 *            Obtain language information
	 * @param title
	 *            Share title
	 * @param content
	 *            Share information
	 */
	public static void invite(Context context, Locale locale, String title,
			String content) {
		// Defaults the orientation to landscape.
		invite(context, locale, ORIENTATION_LANDSCAPE, title, content);
	}

	/**
	 * Adjust team sense interface
	 * @param context
	 *            The Activity
	 * @param title
	 *            Share title
	 * @param content
	 *            Share information
	 */
	public static void invite(Context context, String title, String content) {
		// Defaults to the device locale and landscape.
		invite(context, Locale.getDefault(), ORIENTATION_LANDSCAPE, title,
				content);
	}

	/**
	 * Adjust Facebook Friends interface
	 * 
	 * @param context
	 *            The Activity
	 * @param locale
	 *            Obtain language information
	 * @param title
	 *            Share title
	 * @param content
	 *            Share information
	 */
	public static void inviteFacebook(Context context, Locale locale,
			String title, String content) {
		// Defaults the orientation to landscape.
		inviteFacebook(context, locale, ORIENTATION_LANDSCAPE, title, content);
	}

	/**
	 * Adjust Facebook Friends interface
	 * 
	 * @param context
	 *            The Activity
	 * @param title
	 *            Share title
	 * @param content
	 *            Share information
	 */
	public static void inviteFacebook(Context context, String title,
			String content) {
		// Defaults to the device locale and landscape.
		inviteFacebook(context, Locale.getDefault(), ORIENTATION_LANDSCAPE, title, content);
	}

	private void startInviteActivity() {
		context.startActivity(new Intent(context, FriendInviteActivity.class));
	}

	private void startFacebookActivity() {
		context.startActivity(new Intent(context, FacebookFriendActivity.class));
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public static InviteManager getInstance() {
		return instance;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLocale(Locale locale) {
		this.mLocale = locale;
	}

	void addRecommend(Context context, final LinearLayout container)
			throws ParserConfigurationException, SAXException, IOException {
		// Replaces any context stored by an invite entry point with the caller's.
		this.context = context;
		invitePanel = new InvitePanel(context, container);
		// A panel tap reaches doInvite with the tapped template.
		invitePanel.setListener(new OnInviteListener() {
			@Override
			public void onInvite(InviteElement data) {
				doInvite(data);
			}
		});

		// Records the templates so addMoreInvite can exclude apps they already cover.
		recommend.addAll(invitePanel.getElements());
	}

	/**
	 * A template matches either by its own packageName or, when it has none, through every
	 * activity that resolves its action and type. For example, a template with no package, action
	 * SEND and type text/plain matches every share target, so addMoreInvite would find nothing
	 * left to list.
	 */
	private boolean isRecommend(ResolveInfo ri) {
		for (InviteElement element : recommend) {
			if (!TextUtils.isEmpty(element.packageName)) {
				if (element.packageName.equals(ri.activityInfo.packageName)) {
					return true;
				}

			} else {
				List<ResolveInfo> ris = getResolveInfoByType(element);
				for (ResolveInfo r : ris) {
					if (ri.activityInfo.packageName
							.equals(r.activityInfo.packageName)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	void addMoreInvite() {
		// Keyed by the app's label, so two targets with the same label collapse into one, the
		// later entry winning. HashMap order also makes the dialog order unspecified.
		final Map<String, ResolveInfo> appInfo = new HashMap<String, ResolveInfo>();
		List<ResolveInfo> appList = getShareTargets();
		final List<InviteElement> objects = new ArrayList<InviteElement>();
		if (appList.size() > 0) {
			for (int i = 0; i < appList.size(); i++) {
				ResolveInfo resolveInfo = appList.get(i);
				ApplicationInfo apinfo = resolveInfo.activityInfo.applicationInfo;
				String appName = apinfo.loadLabel(context.getPackageManager()).toString();
				if(!isRecommend(resolveInfo)){
					appInfo.put(appName, resolveInfo);
				}
			}

			// objects is filled in this map's iteration order and shown in that same order. The
			// dialog position therefore maps back to a name, and the name back to its ResolveInfo.
			for (Map.Entry<String, ResolveInfo> entry : appInfo.entrySet()) {
				InviteElement body = new InviteElement();
				body.name = entry.getKey();
				// Each icon, of any drawable type, is drawn into a bitmap of its own size.
				Drawable drawable = entry.getValue().activityInfo.loadIcon(context.getPackageManager());
				body.icon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, body.icon.getWidth(), body.icon.getHeight());
				drawable.draw(new Canvas(body.icon));
				objects.add(body);
			}
	
			// Targets exist but every one is already recommended, so a toast is shown and no
			// dialog.
			if (appInfo.size() < 1){
				Toast.makeText(context.getApplicationContext(), R.string.friend_invate_no_app, Toast.LENGTH_SHORT).show();
				return;
			}
	
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row index into objects; its name is the map key that
					// recovers the target.
					createShare(title, content, appInfo.get(objects.get(which).name));
					dialog.cancel();
	
				}
			};
			new AlertDialog.Builder(context)
			        .setTitle(R.string.friend_invite_send_via)
			        .setAdapter(new MyAdapter(context,
			        		R.layout.listitem_invite_more, objects),listener).show();
		} else {
			// No app on the device accepts a plain-text send.
			Toast.makeText(context.getApplicationContext(),R.string.friend_invate_no_app,Toast.LENGTH_SHORT).show();
		}
	}

	private List<ResolveInfo> getShareTargets() {
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/**
	 * Resolves the activities that handle the template's action and MIME type, with no category
	 * added.
	 */
	private List<ResolveInfo> getResolveInfoByType(InviteElement data) {
		Intent intent = new Intent(data.action, null);
		intent.setType(data.type);
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	class MyAdapter extends ArrayAdapter<InviteElement> {

		int res = 0;
		Context context;

		public MyAdapter(Context context, int resource, List<InviteElement> objects) {
			super(context, resource, objects);
			this.res = resource;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call rather than reusing convertView. The layout must
			// contain android.R.id.text1 and R.id.icon.
			View view = LayoutInflater.from(context).inflate(res, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			InviteElement body = getItem(position);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setTextColor(Color.DKGRAY);
			textView.setText(body.name);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			iconView.setImageBitmap(body.icon);
			return view;
		}
	}

	/**
	 * The explicit component sends the text straight to the chosen activity with no chooser.
	 * NEW_TASK lets this start even when the stored context is not an Activity.
	 */
	private void createShare(String title, String text, ResolveInfo ri) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setComponent(new ComponentName(ri.activityInfo.packageName,
					ri.activityInfo.name));
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses one of three routes from the template: a named SDK activity class, a send limited to
	 * one package, or a chooser over every app matching the action.
	 */
	private void doInvite(InviteElement data) {

		// The defaults are written into the shared fields, so they also apply to later shares,
		// including those from addMoreInvite.
		if (TextUtils.isEmpty(content))
			content = context.getString(R.string.friend_invite_text);

		if (TextUtils.isEmpty(title))
			title = context.getString(R.string.friend_invite_subject);

		if (TextUtils.isEmpty(data.sdk)) {//NON STANDARD SDK
			if (!TextUtils.isEmpty(data.packageName)) {//Limit packagename application
				Intent intent = new Intent(data.action, null);
				intent.setType(data.type);
				intent.setPackage(data.packageName);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				try {
					// Starting fails, for example with ActivityNotFoundException, when no activity
					// in that package handles the intent. A toast then names the template.
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(
							context,
							context.getString(R.string.friend_invite_app_uninstall,
									data.name), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

			} else {// Unlimited application
				Intent intent = new Intent(data.action, null);
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, content);
				// Carries the text under the sms_body key as well as EXTRA_TEXT.
				intent.putExtra("sms_body", content); //for sms
				// Without a type, the chooser matches on the action alone.
				if (!TextUtils.isEmpty(data.type)) {// The type setting
					intent.setType(data.type);
				}
				try {
					context.startActivity(Intent.createChooser(intent,
							context.getString(R.string.friend_invite_send_via)));
				} catch (Exception e) {
					Toast.makeText(
							context,
							context.getString(R.string.friend_invite_app_uninstall,
									data.name), Toast.LENGTH_LONG).show();
				}
			}

		} else {//SDK Integration
			try {
				// data.sdk must be a fully qualified class name that is loadable from this app.
				Intent intent = new Intent(context, Class.forName(data.sdk));
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				Toast.makeText(context, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7"
						+ data.name + "\u951f\u65a4\u62f7SDK\u951f\u65a4\u62f7\u8def\u951f\u65a4\u62f7\u951f\u89d2\u51e4\u62f7\u951f\u65a4\u62f7\u786e!",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

	}

	int getScreenOrientation() {
		return screenOrientation;
	}

	/**
	 * Result codes are 1 for success and 0 for failure. Interface fields are implicitly public
	 * static final.
	 */
	public interface InviteResultListener {

		static int CODE_SUCCESS = 1;
		static int CODE_FAIL = 0;

		void onInviteResult(int code);
	}

	/**
	 * Null until an entry point or setLocale has run.
	 */
	public Locale getLocale() {
		return mLocale;
	}

}
