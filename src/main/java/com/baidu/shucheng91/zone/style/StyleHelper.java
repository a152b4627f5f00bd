/*
 * Static helpers for the style zone, with no fields, so each call works only on its arguments.
 * They sort forms into FormGroup lists by groupIndex and drop mixed forms that ask to be hidden.
 * They also restore a cached form into a StyleView tab, route "readajax" actions to
 * ReadAjaxCallback, and find a MockType in several kinds of data. The rest build paged URLs, turn
 * HTML with <strike> pieces into spannable text, and trim text, normalize breaks and parse colors.
 */
package com.baidu.shucheng91.zone.style;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm4;
import com.baidu.netprotocol.FormEntity.StyleForm7;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.netprotocol.NdDataConst.MockType;
import com.baidu.netprotocol.NdStyleFormData;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.baidu.shucheng91.common.UrlBuilder;
import com.baidu.shucheng91.common.data.DataPullover;
import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.util.DisplayUtil;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.ndaction.NdActionDispatcher;
import com.baidu.shucheng91.zone.style.view.FormView;
import com.baidu.shucheng91.zone.style.view.StyleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class StyleHelper {

	/**
	 * A null formData becomes a null list and an empty focus name, so the result is an empty list.
	 */
	public static ArrayList<FormGroup> groupForms(NdStyleFormData formData) {
		ArrayList<FormEntity> forms = formData != null ? formData.formList : null;
		String focusFormName = formData != null ? formData.focusFormName : "";

		return groupForms(forms, focusFormName);
	}

	public static ArrayList<FormGroup> groupForms(
			ArrayList<FormEntity> forms, String focusFormName) {

		ArrayList<FormGroup> groups = new ArrayList<FormGroup>();

		if (forms == null || forms.isEmpty()) {
			return groups;
		}

		for (FormEntity form : forms) {
			if (form == null) {
				continue;
			}
			if (isMixHidden(form)) {
				continue;
			}

			FormGroup group = null;

			// A form with groupIndex 0 never joins an existing group and always starts its own. A
			// nonzero index joins the first group with that index, even if other forms came
			// between. For example, indices 1,0,1,0 give three groups: the two 1s together, then
			// each 0 alone.
			if (form.groupIndex != 0) {
				for (FormGroup candidate : groups) {
					if (candidate != null && candidate.groupIndex == form.groupIndex) {
						group = candidate;
						break;
					}
				}
			}

			if (group == null) {
				group = new FormGroup();
				group.groupIndex = form.groupIndex;
				// Every group gets the same focus name.
				group.focusFormName = focusFormName;
				groups.add(group);
			}

			group.addForm(form);
		}

		return groups;
	}

	public static void restoreFormView(StyleView styleView, Bundle cache) {
		if (styleView == null || cache == null) {
			return;
		}

		// The tab index falls back to 0 when the bundle has no entry for it.
		int tabIndex = cache.getInt("item_tabindex", 0);

		Serializable value = cache.getSerializable("data_cache");

		// Only a FormEntity payload is restored. set replaces the form view's item list and
		// refresh(true) redisplays it, because set alone does not redraw.
		if (value != null && value instanceof FormEntity) {
			FormView formView = styleView.getFormView(tabIndex);
			if (formView != null) {
				formView.set((FormEntity) value);
				formView.refresh(true);
			}
		}
	}

	public static boolean handleReadAjax(String action, View host, Bundle extras, DataPullover loader, boolean initiative) {
		boolean flag = false;
		NdAction ndAction = NdAction.parse(action);
		// The result is true whenever the action parses as readajax, whatever the dispatch does.
		// Any other action leaves it false so the caller can handle it.
		if (ndAction != null && "readajax".equals(ndAction.getActionName())) {
			flag = true;
			NdActionDispatcher.dispatch(ndAction, new ReadAjaxCallback(loader, initiative, host, extras));
		}

		return flag;
	}

	/**
	 * A FormEntity yields the mockType of its first StyleForm7, even if that is null.
	 * NdStyleFormData is scanned form by form, and a StyleForm7 with a null mockType lets the
	 * search go on to the next form. Any other type, or nothing found, gives null.
	 */
	public static <E> MockType getMockType(E data) {
		MockType type = null;

		if (data == null) {
			return type;
		}

		if (data instanceof FormEntity) {
			FormEntity form = (FormEntity) data;
			if (form.dataItemList != null && !form.dataItemList.isEmpty()) {
				for (StyleForm item : form.dataItemList) {
					if (item != null && item instanceof StyleForm7) {
						return ((StyleForm7) item).mockType;
					}
				}
			}
		} else if (data instanceof MockType) {
			type = (MockType) data;
		} else if (data instanceof StyleForm7) {
			type = ((StyleForm7) data).mockType;
		} else if (data instanceof NdStyleFormData) {
			NdStyleFormData formData = (NdStyleFormData) data;
			ArrayList<FormEntity> forms = formData.formList;
			if (forms != null && !forms.isEmpty()) {
				for (FormEntity form : forms) {
					if (form == null) {
						continue;
					}
					if (form.dataItemList != null
							&& !form.dataItemList.isEmpty()) {
						for (StyleForm item : form.dataItemList) {
							if (item != null
									&& item instanceof StyleForm7) {
								type = ((StyleForm7) item).mockType;
								break;
							}
						}
						if (type != null) {
							break;
						}
					}
				}
			}
		}

		return type;
	}

	/**
	 * Page index and size go under the keys pi and ps, for use with appendParams.
	 */
	public static ContentValues pageParams(int pageIndex, int pageSize) {
		ContentValues params = new ContentValues();
		params.put("pi", Integer.valueOf(pageIndex));
		params.put("ps", Integer.valueOf(pageSize));
		return params;
	}

	/**
	 * Each non-empty key is added as "&key=value", never with "?". For example, "list?a=1" with
	 * pi=2 gives "list?a=1&pi=2" before UrlBuilder.build. An empty url skips the parameters as
	 * well.
	 */
	public static String appendParams(final String url, final ContentValues extraParams) {
		StringBuilder sb = new StringBuilder();

		if (!TextUtils.isEmpty(url)) {
			sb.append(url);

			if (extraParams != null && extraParams.size() > 0) {
				Set<Map.Entry<String, Object>> set = extraParams.valueSet();
				for (Map.Entry<String, Object> item : set) {
					if (item == null) {
						continue;
					}
					String key = item.getKey();
					if (TextUtils.isEmpty(key)) {
						continue;
					}
					Object value = item.getValue();
					// A null value still adds the key, as "key=".
					sb.append("&").append(key).append("=").append(value == null ? "" : value.toString());
				}
			}
		}

		return UrlBuilder.build(sb.toString());
	}

	public static SpannableStringBuilder toSpannableText(Context context,
			String text, final DrawablePullover loader, int maxWidth, final StyleDrawableObserver observer) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		if (TextUtils.isEmpty(text)) {
			return builder;
		}

		// A run of five &nbsp; becomes four. The replacement makes one non-overlapping pass, so
		// ten become eight.
		text = text.replaceAll("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", "&nbsp;&nbsp;&nbsp;&nbsp;");

		String regex = "</strike>";
		// String.split drops trailing empty pieces. So "a<strike>b</strike>" gives one piece, and
		// the whole text goes through fromHtml with the strike tags left to Html.
		// "a<strike>b</strike>c" gives "a<strike>b" and "c": "a" is rendered as HTML, "b" is
		// struck as plain text, and "c" is rendered as HTML.
		String[] parts = text.split(regex);

		if (parts == null || parts.length <= 1) {
			builder.append(fromHtml(text, loader, maxWidth, observer));
			return builder;
		}

		for (int i = 0; i < parts.length; i++) {
			String item = parts[i];
			String[] subs = item.split("<strike>");

			if (subs == null || subs.length <= 1) {
				builder.append(fromHtml(item, loader, maxWidth, observer));
			} else {
				builder.append(toHtmlText(subs[0], loader, observer));
				// The struck piece is not parsed as HTML, so any tags inside it stay literal.
				SpannableString struckText = new SpannableString(subs[1]);
				MyStrikethroughSpan span = new MyStrikethroughSpan();
				// INCLUSIVE_EXCLUSIVE means text later inserted at the span's start is struck, but
				// text added at its end is not.
				struckText.setSpan(span, 0, subs[1].length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.append(struckText);
			}
		}

		return builder;
	}

	public static CharSequence toHtmlText(String text, final DrawablePullover loader, final StyleDrawableObserver observer) {
		int maxWidth = DisplayUtil.getDisplayWidth();
		return fromHtml(text, loader, maxWidth, observer);
	}

	public static CharSequence fromHtml(String text, final DrawablePullover loader, int maxWidth, final StyleDrawableObserver observer) {
		// Images in the HTML are fetched through HtmlImageGetter with the given loader and
		// observer. The tag handler is null, so only the tags Html itself knows are styled.
		Html.ImageGetter coverGetter = new HtmlImageGetter(observer, loader);
		return Html.fromHtml(text, coverGetter, null);
	}

	/**
	 * Strips line breaks from both ends, one per pass, with leading breaks before trailing ones;
	 * breaks inside the text stay. For example, "\r\n\nab\r" becomes "ab".
	 */
	public static String trimNewlines(String text) {
		if (text == null) {
			return text;
		}

		boolean found = true;
		while (found) {
			if (text.startsWith("\r\n")) {
				text = text.replaceFirst("\r\n", "");
			} else if (text.startsWith("\r")) {
				text = text.replaceFirst("\r", "");
			} else if (text.startsWith("\n")) {
				text = text.replaceFirst("\n", "");
			} else if (text.endsWith("\r\n")) {
				text = text.substring(0, text.lastIndexOf("\r\n"));
			} else if (text.endsWith("\r")) {
				text = text.substring(0, text.lastIndexOf("\r"));
			} else if (text.endsWith("\n")) {
				text = text.substring(0, text.lastIndexOf("\n"));
			} else {
				found = false;
			}
		}

		return text;
	}

	public static String normalizeBreaks(String text) {

		if (TextUtils.isEmpty(text)) {
			return text;
		}

		// "<br>" is preferred. "<br/>" is used only when no "<br>" appears, so only one of the two
		// forms is ever processed.
		String tag = "<br>";

		boolean found = text.contains(tag);

		if (!found) {
			tag = "<br/>";
			found = text.contains(tag);
		}

		if (!found) {
			return text;
		}

		StringBuilder sb = new StringBuilder();

		boolean startsWithBr = text.startsWith(tag);
		boolean endsWithBr = text.endsWith(tag);

		String[] lines = text.split(tag);

		boolean isValidate = lines != null;

		if (isValidate) {

			// Splitting drops the trailing tag as an empty piece, so it is put back afterwards.
			// For example, "y<br>" splits to ["y"] and is rebuilt as "y<br>".
			sb.append(startsWithBr ? tag : "");

			int NUM = lines.length;

			for (int i = 0; i < NUM; i++) {
				String item = lines[i];

				sb.append(item);

				// a link directly before a line break gets a trailing space
				if (item.endsWith("</a>")) {
					// The last piece gets the space as well, even when no break follows it. For
					// example, "<a>x</a><br><a>z</a>" becomes "<a>x</a>&nbsp;<br><a>z</a>&nbsp;".
					sb.append("&nbsp;");
				}

				if (i < NUM - 1) {
					sb.append(tag);
				}
			}

			sb.append(endsWithBr ? tag : "");
		}

		return sb.toString();
	}

	public static int getActIndex(String actionUri) {
		int defaultValue = -1;
		// -1 is handed to DisplayUtil as the value for a missing "act" parameter.
		return DisplayUtil.getIntParam(DisplayUtil.parseUrlParams(actionUri), defaultValue, new String[]{"act"});
	}

	private static boolean isMixHidden(FormEntity form) {

		if (form == null) {
			return false;
		}

		// Only WIN_MIX forms can be hidden. A single StyleForm4 with showType 1 anywhere in the
		// list hides the whole form.
		if (form.style != FormStyle.WIN_MIX) {
			return false;
		}

		if (form.dataItemList == null || form.dataItemList.isEmpty()) {
			return false;
		}

		int NUM = form.dataItemList.size();
		for (int j = 0; j < NUM; j++) {
			StyleForm item = form.dataItemList.get(j);
			if (item == null) {
				continue;
			}
			if (item instanceof StyleForm4 && ((StyleForm4) item).showType == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Expects four decimal numbers in the order red, green, blue, alpha. For example,
	 * "255,0,0,128" gives argb(128,255,0,0). Any exception, such as fewer than four parts or a
	 * non-number, is logged and leaves 0.
	 */
	public static int parseColor(String colorStr) {
		int color = 0;

		try {
			String[] colorArr = TextUtils.split(colorStr, ",");
			int red = Integer.parseInt(colorArr[0]);
			int green = Integer.parseInt(colorArr[1]);
			int blue = Integer.parseInt(colorArr[2]);
			int alpha = Integer.parseInt(colorArr[3]);
			color = Color.argb(alpha, red, green, blue);
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return color;
	}

	/**
	 * The strikethrough of a "<strike>" piece.
	 */
	public static class MyStrikethroughSpan extends android.text.style.StrikethroughSpan {
	}

}
