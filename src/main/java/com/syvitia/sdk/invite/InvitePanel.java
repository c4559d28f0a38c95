/*
 * Builds a row of tappable icons from the invite templates and reports taps. The constructor loads
 * the templates through InviteParseFromXml.initTemplates and adds one ImageView per element to the
 * given container, tagging each view with its element. onClick reads the tag back and hands it to
 * the listener. Until setListener is called, taps are ignored.
 */
package com.syvitia.sdk.invite;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class InvitePanel implements View.OnClickListener {
	private Context context;
	private LinearLayout container;
	private OnInviteListener listener;
	 ArrayList<InviteElement> elements;

	public InvitePanel(Context context, LinearLayout container)
			throws ParserConfigurationException, SAXException, IOException {
		this.context = context;
		this.container = container;
		elements = InviteParseFromXml.initTemplates(context);
		setData(elements);
	}

	private void setData(ArrayList<InviteElement> elements) {
		// Every parsed element gets an icon; its enable flag is not consulted here.
		for (InviteElement element : elements) {
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			iv.setLayoutParams(layoutParams);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(element.iconRes);
			iv.setTag(element);
			iv.setOnClickListener(this);
			container.addView(iv);
		}

	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onInvite((InviteElement) v.getTag());
		}
	}

	public void setListener(OnInviteListener listener) {
		this.listener = listener;
	}

	public ArrayList<InviteElement> getElements(){
		return elements;
	}
	
	
}
