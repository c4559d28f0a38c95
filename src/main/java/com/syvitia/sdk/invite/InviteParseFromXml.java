/*
 * Turns the R.xml.invite resource into a list of InviteElement objects, and can decode an asset
 * file into a Bitmap. initTemplates walks the pull parser event by event. For each start tag whose
 * name ends in "Invite", it reads attributes strictly by position: 0 enable, 1 name, 2 drawable
 * field name, 3 package, 4 action, 5 type, 6 sdk.
 */
package com.syvitia.sdk.invite;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class InviteParseFromXml {

	/**
	 * Returns null when the asset cannot be opened or the decode runs out of memory.
	 */
	public static Bitmap createBitmap(Context context, String assetPath) {
		Bitmap bmp = null;
		try {
			InputStream ins = context.getResources().getAssets()
					.open(assetPath);
			bmp = BitmapFactory.decodeStream(ins);
			ins.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	public static ArrayList<InviteElement> initTemplates(Context context)
			throws ParserConfigurationException, SAXException, IOException {
		XmlResourceParser xrp = context.getResources().getXml(R.xml.invite);
		ArrayList<InviteElement> elements = new ArrayList<InviteElement>();

		try {

			// The loop advances one event per pass and stops at the end of the document.
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				InviteElement data = new InviteElement();
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					// A suffix match, so any tag ending in "Invite" counts, while other tags are
					// skipped.
					if (xrp.getName().endsWith("Invite")) {
						// parseBoolean yields true only for "true" in any case; any other value
						// gives false.
						data.enable = Boolean.parseBoolean(xrp
								.getAttributeValue(0));
						data.name = xrp.getAttributeValue(1);
						try {
							String fieldName = xrp.getAttributeValue(2);
							System.out.println("fieldName=" + fieldName);
							// The icon is found by reflection on the generated drawable class,
							// using the attribute as the field name. Any lookup failure is
							// printed, and the element is still added without an icon from here.
							Field f = Class.forName(
									"com.syvitia.sdk.invite.R$drawable").getField(
									fieldName);
							// The field is static, so the object passed to getInt is ignored.
							data.iconRes = f.getInt(f);
							System.out.println("data.iconRes=" + data.iconRes);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						data.packageName = xrp.getAttributeValue(3);
						data.action = xrp.getAttributeValue(4);
						data.type = xrp.getAttributeValue(5);
						data.sdk = xrp.getAttributeValue(6);
						elements.add(data);
					}
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		xrp.close();
		return elements;
	}

	/**
	 * Returns the text of the first descendant element named key. It returns "" when there is no
	 * such element or the element has no child node.
	 */
	private static String parseString(Element main, String key) {
		NodeList node = main.getElementsByTagName(key);
		if (node.getLength() <= 0) {
			return "";
		}
		return node.item(0).getFirstChild() == null ? "" : node.item(0)
				.getFirstChild().getNodeValue();
	}
}
