package com.fentetor.Web;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Fentetor.R;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;

// This file is an excerpt of the WebServer class. It covers the code that builds the HTML page for a
// folder view: the toolbar, the sortable column headers, the rows for each file, the pagination,
// the side panel with storage, battery and wifi statistics, and the upload form.
// Members used here and declared elsewhere in the class:
//   Comparator<File> mTypeDesc
//   Comparator<File> mTypeAsc
//   protected String gS(int i, boolean escapeHTML, boolean escapeJS)
//   protected String fullyEncodeLink(String value)
//   protected String getRedirectLocation(String curDir, String persistantQuery)
//   protected String getHTMLTreeviewElement(String color, String mode, String curDir)
//   protected String getExtras(int disChan, String facebookLink)
//   protected String getGradientStyle(String color)
//   protected String getButton(String text, String href, String style, boolean quotes)
//   protected String getWideButton(String text, String href, String style, boolean quotes)
//   protected String getLineDiv()
//   protected int getFilesUploaded()
public class WebServer extends Thread {
	protected boolean mUseMUF = true;

	Comparator<File> mLastModDesc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return Long.valueOf(f2.lastModified()).compareTo(
					Long.valueOf(f1.lastModified()));
		}
	};

	Comparator<File> mLastModAsc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return Long.valueOf(f1.lastModified()).compareTo(
					Long.valueOf(f2.lastModified()));
		}
	};

	Comparator<File> mSizeDesc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return Long.valueOf(f2.length()).compareTo(Long.valueOf(f1.length()));
		}
	};

	Comparator<File> mSizeAsc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return Long.valueOf(f1.length()).compareTo(Long.valueOf(f2.length()));
		}
	};

	Comparator<File> mNameDesc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return f2.getName().compareToIgnoreCase(f1.getName());
		}
	};

	Comparator<File> mNameAsc = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	};

	protected Context mContext;

	protected boolean mMultiSelectUpload;
	protected boolean mPaginate;
	protected float mThumbsPerPage;
	protected boolean mThumbIcons;
	protected boolean mModesEnabled;
	protected boolean mSearchEnabled;

	protected String mHeaderColor;
	protected String mSubHeaderColor;

	protected File mDCIMCameraFile;
	protected String mDCIMCameraLink;

	protected String[] mExternalDirs;

	protected String getHTMLDirectory(String curDir, String persistantQuery,
			File dir, String order, String view, String page, String mode,
			String search, boolean isPro, String proURL,
			boolean allowFullNavigation, String backText,
			boolean backToRoot, int disChan, boolean showTreeview) {
		boolean nonExploreMode = !mode.equalsIgnoreCase("27");
		if (mode.equals(""))
			nonExploreMode = false;

		String imageSpace = "&nbsp;&nbsp;&nbsp;&nbsp;";

		if (!persistantQuery.equals(""))
			persistantQuery = "&amp;" + persistantQuery;

		String orderParam = StringEscapeUtils.escapeHtml(order);
		String pageParam = StringEscapeUtils.escapeHtml(page);
		String modeParam = StringEscapeUtils.escapeHtml(mode);
		String searchParam = StringEscapeUtils.escapeHtml(search);

		String persistantQueryView = "";
		if (!order.equals(""))
			persistantQueryView += "&amp;order=" + orderParam;
		if (!page.equals(""))
			persistantQueryView += "&amp;page=" + pageParam;
		if (!mode.equals(""))
			persistantQueryView += "&amp;mode=" + modeParam;
		if (!search.equals(""))
			persistantQueryView += "&amp;search=" + searchParam;

		String persistantQueryPage = "";
		if (!order.equals(""))
			persistantQueryPage += "&amp;order=" + orderParam;
		if (!view.equals(""))
			persistantQueryPage += "&amp;view=" + StringEscapeUtils.escapeHtml(view);
		if (!mode.equals(""))
			persistantQueryPage += "&amp;mode=" + modeParam;
		if (!search.equals(""))
			persistantQueryPage += "&amp;search=" + searchParam;

		String persistantQueryOrder = "";
		if (!view.equals(""))
			persistantQueryOrder += "&amp;view=" + StringEscapeUtils.escapeHtml(view);
		if (!page.equals(""))
			persistantQueryOrder += "&amp;page=" + pageParam;
		if (!mode.equals(""))
			persistantQueryOrder += "&amp;mode=" + modeParam;
		if (!search.equals(""))
			persistantQueryOrder += "&amp;search=" + searchParam;

		if (mDCIMCameraFile != null)
			if (view.equals(""))
				if (mDCIMCameraFile.getAbsolutePath().equalsIgnoreCase(
						dir.getAbsolutePath()))
					view = "24";

		StringBuilder sb = new StringBuilder("");
		sb.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\" width=\"100%\"><tr><td>");

		sb.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"2\" cellpadding=\"3\" width=\"100%\">");

		sb.append("<tr height=\"30\" style=\"" + getGradientStyle(mHeaderColor)
				+ "\">");
		if (mode.equalsIgnoreCase("41"))
			sb.append("<td>");
		else if (view.equalsIgnoreCase("38"))
			sb.append("<td colspan=4>");
		else
			sb.append("<td colspan=5>");
		sb.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
		sb.append("<tr>");
		sb.append("<td style=\"white-space: nowrap;vertical-align:middle\">");
		if (nonExploreMode == false && !view.equalsIgnoreCase("38")
				|| mode.equalsIgnoreCase("41")) {
			if (!mode.equalsIgnoreCase("41"))
				sb.append("<input value=\"\" type=\"checkbox\" name=\"selectAll\" onClick=\"setCheckAll();\">&nbsp;&nbsp;");
			sb.append(getButton(gS(R.string.download_zip, true,
					false), "javascript:" + "setMultiSelect('"
					+ getRedirectLocation(StringEscapeUtils
							.escapeHtml(curDir), "")
					+ "', 'action', '18" + persistantQuery
					+ "');javascript:document.multiSelect.submit();", "", true)
					+ "&nbsp;");
			sb
					.append(getButton(
							gS(R.string.delete, true, false),
							"javascript:"
									+ "setMultiSelectConfirm('"
									+ gS(R.string.sure_delete,
											false, true)
									+ "', '"
									+ getRedirectLocation(StringEscapeUtils
											.escapeHtml(curDir), "")
									+ "', 'action', '13" + persistantQuery
									+ "');javascript:document.multiSelect.submit();",
							"", true)
							+ "&nbsp;");
			if (!mode.equalsIgnoreCase("41")) {
				sb.append(getButton(gS(R.string.create_copy,
						true, false), "javascript:" + "setMultiSelectPromptQuery(\""
						+ gS(R.string.create_copy, false, true)
						+ "\", \""
						+ StringEscapeUtils.escapeHtml(dir.getAbsolutePath()
								+ "/") + "\", \""
						+ getRedirectLocation(StringEscapeUtils
								.escapeHtml(curDir), "")
						+ "\", \"action\", \"35" + persistantQuery
						+ "\", \"name\");javascript:document.multiSelect.submit();", "", false)
						+ "&nbsp;");
				if (isPro) {
					sb
							.append(getButton(
									gS(R.string.zip, true, false),
									"javascript:setMultiSelect('"
											+ getRedirectLocation(
													StringEscapeUtils
															.escapeHtml(curDir),
													"")
											+ "', 'action', '14"
											+ persistantQuery
											+ "');javascript:document.multiSelect.submit();",
									"", true)
									+ "&nbsp;");
					sb
							.append(getButton(
									gS(R.string.unzip, true, false),
									"javascript:"
											+ "setMultiSelectConfirm('"
											+ gS(
													R.string.sure_unzip, false,
													true)
											+ "', '"
											+ getRedirectLocation(
													StringEscapeUtils
															.escapeHtml(curDir),
													"") + "', 'action', '34"
											+ persistantQuery
											+ "');javascript:document.multiSelect.submit();",
									"", true));
				} else {
					sb.append(getButton(gS(R.string.zip, true,
							false), proURL, "", true)
							+ "&nbsp;");
					sb.append(getButton(gS(R.string.unzip, true,
							false), proURL, "", true));
				}
			}
		} else {
			sb.append("<span class=\"doob_small_text_bold\">");
			// Print the up arrow.
			if (!dir.getAbsolutePath().equalsIgnoreCase("/")
					&& dir.getParent().equalsIgnoreCase("/")
					&& nonExploreMode == false) {
				if (backToRoot == false)
					sb.append("&nbsp;<a href=\"/?dirpath=/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
							+ backText + "\"></a>");
				else
					sb.append("&nbsp;<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
							+ backText + "\"></a>");
			} else if (!dir.getAbsolutePath().equalsIgnoreCase("/")
					&& nonExploreMode == false) {
				if (backToRoot == false)
					sb.append("&nbsp;<a href=\"../\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
							+ backText + "\"></a>");
				else
					sb.append("&nbsp;<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
							+ backText + "\"></a>");
			} else {
				sb.append("&nbsp;");
			}
			sb.append("</span>");
		}
		sb.append("</td>");
		if (!mode.equalsIgnoreCase("41")) {
			sb
					.append("<td align=\"right\" style=\"white-space: nowrap;vertical-align:middle\">");
			sb.append("<span class=\"doob_small_text_bold\">");
			sb.append(imageSpace);
			if (nonExploreMode == false && !view.equalsIgnoreCase("38")
					&& allowFullNavigation) {
				if (showTreeview) {
					sb
							.append("<a href=\"javascript:hideTreeview()\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_tree_dark.png\" alt=\"img\" title=\""
									+ gS(R.string.hide_treeview,
											true, false)
									+ "\"></a>" + imageSpace);
				} else {
					sb
							.append("<a href=\"javascript:showTreeview()\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_tree_dark.png\" alt=\"img\" title=\""
									+ gS(R.string.show_treeview,
											true, false)
									+ "\"></a>" + imageSpace);
				}
				sb
						.append("|"
								+ imageSpace
								+ "<a href=\"?view=23"
								+ persistantQueryView
								+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_details.png\" alt=\"img\" title=\""
								+ gS(R.string.details, true,
										false) + "\"></a>" + imageSpace);
			} else {
				sb
						.append("<a href=\"?view=23"
								+ persistantQueryView
								+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_details.png\" alt=\"img\" title=\""
								+ gS(R.string.details, true,
										false) + "\"></a>" + imageSpace);
			}
			sb.append("|" + imageSpace + "<a href=\"?view=24"
					+ persistantQueryView
					+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_thumbnails.png\" alt=\"img\" title=\""
					+ gS(R.string.thumbnails, true, false)
					+ "\"></a>" + imageSpace);
			sb
					.append("|"
							+ imageSpace
							+ "<a href=\"?view=38"
							+ persistantQueryView
							+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_grid.png\" alt=\"img\" title=\""
							+ gS(R.string.thumbnails, true,
									false) + "\"></a>" + imageSpace);
			sb.append("</span></td>");
		}
		sb.append("</tr></table>");
		sb.append("</tr>");

		long searchResults = 0;

		boolean hasMedia = false;
		String picturePaths = "";
		String pictureTitles = "";
		String pictureDescs = "";

		if (mode.equalsIgnoreCase("41")) {
			sb.append("<tr style=\"background-color: #EBEBEB\"><td>");
			sb.append(getHTMLTreeviewElement("#EBEBEB", mode, curDir));
			sb.append("</td></tr>");
		} else {
			StringBuilder tableTitle = new StringBuilder("");
			Comparator<File> compare = mNameAsc;

			if (view.equalsIgnoreCase("38")) {
				compare = mNameAsc;
			} else {
				tableTitle.append("<tr style=\""
						+ getGradientStyle(mSubHeaderColor) + "\">");
				tableTitle
						.append("<td style=\"vertical-align:middle; width: 24px\"><span class=\"doob_small_text_bold\">");
				// Print the up arrow.
				if (!dir.getAbsolutePath().equalsIgnoreCase("/")
						&& dir.getParent().equalsIgnoreCase("/")
						&& nonExploreMode == false) {
					if (backToRoot == false)
						tableTitle.append("&nbsp;<a href=\"/?dirpath=/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
								+ backText + "\"></a>");
					else
						tableTitle.append("&nbsp;<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
								+ backText + "\"></a>");
				} else if (!dir.getAbsolutePath().equalsIgnoreCase("/")
						&& nonExploreMode == false) {
					if (backToRoot == false)
						tableTitle.append("&nbsp;<a href=\"../\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
								+ backText + "\"></a>");
					else
						tableTitle.append("&nbsp;<a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_parentdir.png\" alt=\"img\" title=\""
								+ backText + "\"></a>");
				} else {
					tableTitle.append("&nbsp;");
				}
				tableTitle.append("</span></td>");
				if (order.equalsIgnoreCase("7")) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_desc.png\" alt=\"img\"></td>");
					compare = mLastModDesc;
				} else if (order.equalsIgnoreCase("8")) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=7"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					compare = mLastModAsc;
				} else if (order.equalsIgnoreCase("11")) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_desc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mSizeDesc;
				} else if (order.equalsIgnoreCase("12")) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=11"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mSizeAsc;
				} else if (order.equalsIgnoreCase("9")) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_desc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mNameDesc;
				} else if (order.equalsIgnoreCase("10")) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=9"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mNameAsc;
				} else if (order.equalsIgnoreCase("15")) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_desc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mTypeDesc;
				} else if (order.equalsIgnoreCase("16")) {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=10"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=15"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mTypeAsc;
				} else {
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=9"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.name, true,
											false)
									+ "</a></span></span><img style=\"vertical-align:middle\" src=\"/x99_fentetor_res/x99_fentetor_asc.png\" alt=\"img\"></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=16"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.type, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=12"
									+ persistantQueryOrder
									+ "\">"
									+ gS(R.string.size, true,
											false) + "</a></span></span></td>");
					tableTitle
							.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_small_text_bold\"><span class=\"doob_link_header\"><a href=\"?order=8"
									+ persistantQueryOrder
									+ "\">"
									+ gS(
											R.string.date_modified, true, false)
									+ "</a></span></span></td>");
					compare = mNameAsc;
				}
				tableTitle.append("</tr>");
			}

			sb.append(tableTitle.toString());

			long fileCount = 0;
			long dirCount = 0;
			long objectCount = 0;
			long colCount = 0;
			long fileSizeTotal = 0;

			if (dir.listFiles() != null || nonExploreMode) {
				long countFiles = 0;

				if (dir.listFiles() != null)
					countFiles = dir.listFiles().length;

				float paginateAfter = 100;
				if (countFiles > 0 || nonExploreMode) {
					File[] tempfiles = dir.listFiles();
					Vector<File> fileList = new Vector<File>();
					Vector<File> dirList = new Vector<File>();

					boolean paginate = mPaginate;

					if (nonExploreMode == false) {
						for (File file : tempfiles) {
							if (file.isDirectory()) {
								dirList.add(file);
							} else {
								fileList.add(file);
							}
						}

						if (paginate == false)
							if (countFiles > paginateAfter * 2.5f) {
								paginate = true;
								paginateAfter *= 2.5f;
							}
					} else if (mode.equalsIgnoreCase("31")) {
						FilenameFilter fileFilter;

						if (search.contains("*"))
							fileFilter = new WildcardFileFilter(search,
									IOCase.INSENSITIVE);
						else
							fileFilter = new MemoryUtils.FilenameContainsFilter(search);

						fileList.addAll(MemoryUtils.searchFiles(dir, fileFilter, true));
						searchResults = fileList.size();

						paginate = true;
					} else {
						ContentResolver cr = mContext.getContentResolver();
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = null;
						if (mode.equalsIgnoreCase("28")) {
							cursor = cr.query(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									projection, null, null, null);
						} else if (mode.equalsIgnoreCase("29")) {
							cursor = cr.query(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									projection, null, null, null);
						} else if (mode.equalsIgnoreCase("30")) {
							cursor = cr.query(
									MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									projection, null, null, null);
						}
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								while (cursor.moveToNext()) {
									File file = new File(
											cursor.getString(cursor
													.getColumnIndex(MediaStore.Images.Media.DATA)));
									if (file.exists()) {
										fileList.add(file);
									}
								}
							}
						}
						if (cursor != null)
							cursor.close();

						paginate = true;
					}

					File[] dirListArray = dirList.toArray(new File[dirList
							.size()]);
					File[] fileListArray = fileList.toArray(new File[fileList
							.size()]);
					Arrays.sort(dirListArray, compare);
					Arrays.sort(fileListArray, compare);
					File[] files;

					if (order.equalsIgnoreCase("7")
							|| order.equalsIgnoreCase("9")
							|| order.equalsIgnoreCase("11")
							|| order.equalsIgnoreCase("15")) {
						files = (File[]) ArrayUtils.addAll(fileListArray,
								dirListArray);
					} else {
						files = (File[]) ArrayUtils.addAll(dirListArray,
								fileListArray);
					}

					int start = 0;

					StringBuilder pagination = new StringBuilder("");

					if (paginate || view.equalsIgnoreCase("24")
							|| view.equalsIgnoreCase("38")) {
						int pageNo = 1;
						float pagePerNo = paginateAfter;

						if (page.equalsIgnoreCase("") == false) {
							try {
								pageNo = Integer.parseInt(page);
							} catch (Exception ex) {
							}
						}

						if (view.equalsIgnoreCase("24")
								|| view.equalsIgnoreCase("38")) {
							pagePerNo = mThumbsPerPage;
						}

						int pages = (int) Math
								.ceil(files.length / pagePerNo);

						if (pageNo > pages) {
							pageNo = 1;
						}

						if (pages > 1) {
							pagination.append("<tr style=\""
									+ getGradientStyle(mSubHeaderColor) + "\">");
							if (view.equalsIgnoreCase("38"))
								pagination
										.append("<td colspan=4 align=\"center\"><span class=\"doob_tiny_text\">");
							else
								pagination
										.append("<td colspan=5 align=\"center\"><span class=\"doob_tiny_text\">");
							for (int i = 1; i <= pages; i++) {
								String pageName = Integer.toString(i);
								if (i == pageNo)
									pageName = "[" + pageName + "]";
								pagination
										.append("<span class=\"doob_link_file\"><a href=\"?page="
												+ Integer.toString(i)
												+ persistantQueryPage
												+ "\">"
												+ pageName
												+ "</a></span>&nbsp;");
							}
							pagination.append("</span></td>");
							pagination.append("</tr>");

							start = (pageNo - 1) * (int) pagePerNo;
							int end = start + (int) pagePerNo;
							files = (File[]) ArrayUtils.subarray(files, start, end);
							files = (File[]) files;
						}
					}

					if (pagination.toString().equals("") == false) {
						sb.append(pagination.toString());
					}

					for (File file : files) {
						objectCount++;
						if (view.equalsIgnoreCase("38"))
							colCount++;
						String name = file.getName();
						if (name.equalsIgnoreCase(".nomedia")) {
						}
						String link;
						if (nonExploreMode == false)
							link = name;
						else
							link = file.getAbsolutePath();
						name = StringEscapeUtils.escapeHtml(name);
						link = fullyEncodeLink(link);
						String parentName = file.getParent();
						String parentLink = parentName;
						parentName = StringEscapeUtils.escapeHtml(parentName);
						parentLink = fullyEncodeLink(parentLink);
						parentLink += "/";
						String fileSize;
						if (file.isDirectory()) {
							dirCount++;
							link += "/";
							fileSize = "<a href='javascript:sendDirectorySizeRequest(\""
									+ link
									+ "?action=26\")'>"
									+ "<img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_size.png\" alt=\"img\" title=\""
									+ gS(R.string.size, true,
											false) + "\"></a>&nbsp;";
						} else {
							fileCount++;
							fileSize = MemoryUtils.formatSize(file.length());
							fileSizeTotal += file.length();
						}
						if (view.equalsIgnoreCase("38") == false) {
							if (objectCount % 2 == 0)
								sb
										.append("<tr style=\"background-color:#EBEBEB;\" onMouseOver=\"this.className='tr_highlight'\" onMouseOut=\"this.className='tr_even'\">");
							else
								sb
										.append("<tr style=\"background-color:white;\" onMouseOver=\"this.className='tr_highlight'\" onMouseOut=\"this.className='tr_odd'\">");
						} else {
							if (colCount == 1) {
								sb.append("<tr style=\"background-color:"
										+ "#EBEBEB" + ";\">");
							}
						}
						String image = null;
						boolean isPicture = false;
						boolean isMusic = false;
						boolean isFilm = false;
						boolean isApp = false;
						if (file.isFile()) {
							if (MemoryUtils.checkExtInList(file, mContext.getResources()
									.getStringArray(R.array.picture))) {
								if (mThumbIcons) {
									image = link + "?action=40";
								} else {
									image = "/x99_fentetor_res/x99_fentetor_picture.png";
								}
								isPicture = true;
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.music))) {
								image = "/x99_fentetor_res/x99_fentetor_music.png";
								isMusic = true;
								hasMedia = true;
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.film))) {
								if (mThumbIcons) {
									image = link + "?action=40";
								} else {
									image = "/x99_fentetor_res/x99_fentetor_film.png";
								}
								isFilm = true;
								hasMedia = true;
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.zip))) {
								image = "/x99_fentetor_res/x99_fentetor_zip.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.playlist))) {
								image = "/x99_fentetor_res/x99_fentetor_playlist.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.pdf))) {
								image = "/x99_fentetor_res/x99_fentetor_pdf.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.csv))) {
								image = "/x99_fentetor_res/x99_fentetor_csv.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.excel))) {
								image = "/x99_fentetor_res/x99_fentetor_excel.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.powerpoint))) {
								image = "/x99_fentetor_res/x99_fentetor_powerpoint.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.web))) {
								image = "/x99_fentetor_res/x99_fentetor_web.png";
							} else if (MemoryUtils.checkExtInList(file, mContext
									.getResources().getStringArray(R.array.word))) {
								image = "/x99_fentetor_res/x99_fentetor_word.png";
							} else {
								image = "/x99_fentetor_res/x99_fentetor_page.png";
							}
							if (mThumbIcons) {
								if (MemoryUtils.getExtension(file).equalsIgnoreCase("apk")) {
									image = link + "?action=40";
									isApp = true;
								}
							}
						} else {
							image = "/x99_fentetor_res/x99_fentetor_folder.png";
						}
						if (view.equalsIgnoreCase("38") == false) {
							sb
									.append("<td style=\"vertical-align:middle\"><span class=\"doob_tiny_text\">");
							if (nonExploreMode == false)
								sb.append("<input value=\"\" type=\"checkbox\" id=\"id_chk"
										+ objectCount
										+ "\" "
										+ "class=\"chkbox\" "
										+ "name=\""
										+ link
										+ "\">");
							else
								sb.append(start + objectCount);
							sb.append("</span></td>");
						}
						if (view.equalsIgnoreCase("38"))
							sb
									.append("<td width=\"25%\" onMouseOver=\"this.className='td_highlight'\" onMouseOut=\"this.className='td_even'\"><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr>");
						else
							sb
									.append("<td><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\"><tr>");
						sb
								.append("<td style=\"vertical-align:middle;padding-left:2px;padding-right:8px;\">");
						String action = link + "?action=5";
						sb
								.append("<a href=\""
										+ action
										+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_download.png\" alt=\"img\" title=\""
										+ gS(
												R.string.download_zip, true,
												false) + "\"></a>");
						sb.append("</td>");
						if (view.equalsIgnoreCase("24")
								|| view.equalsIgnoreCase("38")) {
							sb
									.append("<td width=\"100%\" style=\"vertical-align:middle\" align=\"center\">");
							if (isPicture) {
								sb
										.append("<a href=\""
												+ link
												+ "\" rel=\"prettyPhoto[pp_gal1]\" title=\"\"><img class=\"thumbImage\" src=\""
												+ link
												+ "?action=25\" alt=\""
												+ name
												+ "\"></a><span class=\"doob_small_text\"><br>");
							} else if (isFilm) {
								sb
										.append("<a href=\""
												+ link
												+ "\" target=\"_blank\"><img class=\"thumbImage\" src=\""
												+ link
												+ "?action=25\" alt=\""
												+ name
												+ "\"></a><span class=\"doob_small_text\"><br>");
							} else if (isApp) {

								sb
										.append("<img class=\"thumbImage\" src=\""
												+ link
												+ "?action=25\" alt=\"img\"><span class=\"doob_small_text\"><br>");
							} else {
								sb
										.append("<img style=\"vertical-align:middle\" src=\""
												+ image
												+ "\" alt=\"img\"><span class=\"doob_small_text\"><br>");
							}
						} else {
							sb
									.append("<td width=\"100%\" align=\"left\" style=\"vertical-align:middle\"><img style=\"vertical-align:middle\" src=\""
											+ image
											+ "\" alt=\"img\"><span class=\"doob_small_text\">&nbsp;");
						}
						sb
								.append("<span class=\"doob_link_file jstree-draggable\">");

						if (file.isFile()) {
							if (isPicture) {
								sb
										.append("<a href=\""
												+ link
												+ "\" rel=\"prettyPhoto[pp_gal2]\" title=\""
												+ name + "\">" + name
												+ "</a></span></span>");
								if (picturePaths.equalsIgnoreCase(""))
									picturePaths = "'" + link + "'";
								else
									picturePaths += ", '" + link + "'";
								if (pictureTitles.equalsIgnoreCase(""))
									pictureTitles = "'" + name + "'";
								else
									pictureTitles += ", '" + name + "'";
								if (pictureDescs.equalsIgnoreCase(""))
									pictureDescs = "''";
								else
									pictureDescs += ", ''";

							} else {
								sb.append("<a href=\"" + link
										+ "\" target=\"_blank\">" + name
										+ "</a></span></span>");
							}
						} else {
							sb.append("<a href=\"" + link + "\">" + name
									+ "</a></span></span>");

						}
						if (nonExploreMode)
							sb
									.append("<span class=\"doob_tiny_text\"><span class=\"doob_link_header\"><br>"
											+ "["
											+ "<a href=\""
											+ parentLink
											+ "\">"
											+ parentName
											+ "</a>"
											+ "]"
											+ "</span></span>");

						sb.append("</td>");

						sb
								.append("<td style=\"vertical-align:middle;padding-right:16px;\">");
						String prependRoot = "false";
						if (nonExploreMode)
							prependRoot = "true";
						sb
								.append("<div class='pop'><div class='pop_content'><span class=\"doob_tiny_text\">");
						sb
								.append("<br><a href=\""
										+ action
										+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_download.png\" alt=\"img\" title=\""
										+ gS(
												R.string.download_zip, true,
												false) + "\"></a>&nbsp;");
						sb
								.append("<span class=\"doob_link_file\"><a href=\""
										+ action
										+ "\">"
										+ gS(
												R.string.download_zip, true,
												false) + "</a></span>");
						action = "javascript:confirmAction(\""
								+ gS(R.string.sure_delete, false,
										true) + "\", \"" + link + "?action=1"
								+ persistantQuery + "\", " + prependRoot + ")";
						sb
								.append("<br><br><a href='"
										+ action
										+ "'><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_delete.png\" alt=\"img\" title=\""
										+ gS(R.string.delete,
												true, false) + "\"></a>&nbsp;");
						sb.append("<span class=\"doob_link_file\"><a href='"
								+ action + "'>"
								+ gS(R.string.delete, true,
										false) + "</a></span>");
						action = "javascript:promptQuery(\""
								+ gS(R.string.rename, false,
										true) + "\", " + "\"" + link
								+ "\", \"" + link + "?action=21"
								+ persistantQuery + "\", \"name\", "
								+ prependRoot + ")";
						sb
								.append("<br><br><a href='"
										+ action
										+ "'><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_rename.png\" alt=\"img\" title=\""
										+ gS(R.string.rename,
												true, false) + "\"></a>&nbsp;");
						sb.append("<span class=\"doob_link_file\"><a href='"
								+ action + "'>"
								+ gS(R.string.rename, true,
										false) + "</a></span>");
						action = "javascript:promptQuery(\""
								+ gS(R.string.create_copy, false,
										true) + "\", " + "\"" + parentName
								+ "\", \"" + link + "?action=2"
								+ persistantQuery + "\", \"name\", "
								+ prependRoot + ")";
						sb
								.append("<br><br><a href='"
										+ action
										+ "'><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_copy.png\" alt=\"img\" title=\""
										+ gS(
												R.string.create_copy, true,
												false) + "\"></a>&nbsp;");
						sb.append("<span class=\"doob_link_file\"><a href='"
								+ action
								+ "'>"
								+ gS(R.string.create_copy, true,
										false) + "</a></span>");
						action = proURL;
						if (file.isFile()) {
							if (MemoryUtils.getExtension(file).equalsIgnoreCase("zip")) {
								if (isPro) {
									action = "javascript:confirmAction(\""
											+ gS(
													R.string.sure_unzip, false,
													true) + "\", \"" + link
											+ "?action=4" + persistantQuery
											+ "\", " + prependRoot + ")";
								}
								sb
										.append("<br><br><a href='"
												+ action
												+ "'><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_uncompress.png\" alt=\"img\" title=\""
												+ gS(
														R.string.unzip, true,
														false) + "\"></a>&nbsp;");
								sb
										.append("<span class=\"doob_link_file\"><a href='"
												+ action
												+ "'>"
												+ gS(
														R.string.unzip, true,
														false) + "</a></span>");
							}

							if (disChan != mContext.getResources().getInteger(
									R.integer._disAppWorld)) {
								if (isApp) {
									action = link + "?action=22"
											+ persistantQuery;
									sb
											.append("<br><br><a href=\""
													+ action
													+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_install.png\" alt=\"img\" title=\""
													+ gS(
															R.string.install,
															true, false)
													+ "\"></a>&nbsp;");
									sb
											.append("<span class=\"doob_link_file\"><a href=\""
													+ action
													+ "\">"
													+ gS(
															R.string.install,
															true, false)
													+ "</a></span>");
								}
							}
							if (disChan != mContext.getResources().getInteger(
									R.integer._disAppWorld)) {
								if (isMusic) {
									action = link + "?action=32"
											+ persistantQuery;
									sb
											.append("<br><br><a href=\""
													+ action
													+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_ringtone.png\" alt=\"img\" title=\""
													+ gS(
															R.string.ringtone,
															true, false)
													+ "\"></a>&nbsp;");
									sb
											.append("<span class=\"doob_link_file\"><a href=\""
													+ action
													+ "\">"
													+ gS(
															R.string.ringtone,
															true, false)
													+ "</a></span>");
								}
							}

							if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
								if (isPicture) {
									action = link + "?action=39"
											+ persistantQuery;
									sb
											.append("<br><br><a href=\""
													+ action
													+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_wallpaper.png\" alt=\"img\" title=\""
													+ gS(
															R.string.wallpaper,
															true, false)
													+ "\"></a>&nbsp;");
									sb
											.append("<span class=\"doob_link_file\"><a href=\""
													+ action
													+ "\">"
													+ gS(
															R.string.wallpaper,
															true, false)
													+ "</a></span>");
								}
							}
						} else {
							if (isPro)
								action = link + "?action=3" + persistantQuery;
							sb.append("<br><br><a href=\"" + action
									+ "\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_compress.png\" alt=\"img\" title=\""
									+ gS(R.string.zip, true,
											false) + "\"></a>&nbsp;");
							sb
									.append("<span class=\"doob_link_file\"><a href=\""
											+ action
											+ "\">"
											+ gS(R.string.zip,
													true, false)
											+ "</a></span>");
						}
						sb
								.append("</span></div></div><span class=\"doob_small_text\">&nbsp;</span>");

						sb.append("</td></tr></table>");
						sb.append("</td>");
						if (view.equalsIgnoreCase("38") == false) {
							String ext;
							if (file.isFile()) {
								if (name.lastIndexOf(".") == -1)
									ext = "-";
								else
									ext = name.substring(name.lastIndexOf(".")+1, name.length());
							} else {
								ext = "-";
							}
							sb
									.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_tiny_text_grey\">"
											+ ext.toUpperCase()
											+ "</span></td>");
							sb
									.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_tiny_text_grey\">"
											+ fileSize + "</span></td>");
							sb
									.append("<td style=\"white-space: nowrap;vertical-align:middle\"><span class=\"doob_tiny_text_grey\">"
											+ MemoryUtils.getTimestamp(file) + "</span></td>");
							sb.append("</tr>");
						} else {
							if (colCount == 4) {
								sb.append("</tr>");
								colCount = 0;
							}
						}
					}
					if (view.equalsIgnoreCase("38")) {
						while (colCount != 0) {
							colCount++;
							sb
									.append("<td width=\"25%\" onMouseOver=\"this.className='td_highlight'\" onMouseOut=\"this.className='td_even'\">&nbsp;</td>");
							if (colCount == 4) {
								sb.append("</tr>");
								colCount = 0;
							}
						}
					}
					if (pagination.toString().equals("") == false) {
						sb.append(pagination.toString());
					}
				}
			}
			if (objectCount > 0) {
				sb.append(tableTitle.toString());
			}
			sb.append("<tr style=\"" + getGradientStyle(mSubHeaderColor)
					+ "\">");
			if (view.equalsIgnoreCase("38"))
				sb
						.append("<td colspan=4 align=\"right\"><span class=\"doob_tiny_text_grey\">"
								+ MemoryUtils.formatSize(fileSizeTotal)
								+ " - "
								+ objectCount
								+ " "
								+ gS(R.string.objects, true,
										false)
								+ " (" + fileCount + " "
								+ gS(R.string.files, true, false)
								+ ", "
								+ dirCount
								+ " "
								+ gS(R.string.directories, true,
										false) + ")</span></td>");
			else
				sb
						.append("<td colspan=5 align=\"right\"><span class=\"doob_tiny_text_grey\">"
								+ MemoryUtils.formatSize(fileSizeTotal)
								+ " - "
								+ objectCount
								+ " "
								+ gS(R.string.objects, true,
										false)
								+ " (" + fileCount + " "
								+ gS(R.string.files, true, false)
								+ ", "
								+ dirCount
								+ " "
								+ gS(R.string.directories, true,
										false) + ")</span></td>");
			sb.append("</tr>");
		}

		sb.append("</table>");
		sb.append("</td></tr></table>");

		StringBuilder currentBar = new StringBuilder("");

		String exploreStyle = "";
		String treeStyle = "";
		String pictureStyle = "";
		String videoStyle = "";
		String musicStyle = "";
		String text = "";
		if (mode.equalsIgnoreCase("41")) {
			treeStyle = getGradientStyle(mHeaderColor);
			text = gS(R.string.overview_mode, true, false);
		} else if (mode.equalsIgnoreCase("28")) {
			pictureStyle = getGradientStyle(mHeaderColor);
			text = gS(R.string.pictures, true, false);
		} else if (mode.equalsIgnoreCase("29")) {
			videoStyle = getGradientStyle(mHeaderColor);
			text = gS(R.string.videos, true, false);
		} else if (mode.equalsIgnoreCase("30")) {
			musicStyle = getGradientStyle(mHeaderColor);
			text = gS(R.string.music, true, false);
		} else {
			exploreStyle = getGradientStyle(mHeaderColor);
		}
		String cameraStyle = "";
		if (mDCIMCameraFile != null && nonExploreMode == false)
			if (mDCIMCameraFile.getAbsolutePath().equalsIgnoreCase(
					dir.getAbsolutePath()))
				cameraStyle = getGradientStyle(mHeaderColor);

		currentBar
				.append("<table border=\"0\" cellspacing=\"2\" cellpadding=\"3\" width=\"100%\" style=\""
						+ getGradientStyle(mSubHeaderColor) + "\">");
		currentBar.append("<tr height=\"42\">");

		currentBar
				.append("<td style=\"white-space: nowrap;"
						+ exploreStyle
						+ "\"><a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_folder.png\" alt=\"img\" title=\""
						+ gS(R.string.explore, true, false)
						+ "\"></a></td>");
		if (mModesEnabled) {
			currentBar
					.append("<td style=\"white-space: nowrap;"
							+ pictureStyle
							+ "\"><a href=\"/?mode=28&amp;view=38\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_picture.png\" alt=\"img\" title=\""
							+ gS(R.string.pictures, true, false)
							+ "\"></a></td>");
			currentBar
					.append("<td style=\"white-space: nowrap;"
							+ videoStyle
							+ "\"><a href=\"/?mode=29&amp;view=38\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_film.png\" alt=\"img\" title=\""
							+ gS(R.string.videos, true, false)
							+ "\"></a></td>");
			currentBar
					.append("<td style=\"white-space: nowrap;"
							+ musicStyle
							+ "\"><a href=\"/?mode=30\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_music.png\" alt=\"img\" title=\""
							+ gS(R.string.music, true, false)
							+ "\"></a></td>");
			if (mDCIMCameraFile != null)
				currentBar
						.append("<td style=\"white-space: nowrap;"
								+ cameraStyle
								+ "\"><a href=\""
								+ mDCIMCameraLink
								+ "?view=38\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_camera.png\" alt=\"img\" title=\""
								+ gS(R.string.camera_mode, true,
										false) + "\"></a></td>");
			currentBar
					.append("<td style=\"white-space: nowrap;"
							+ treeStyle
							+ "\"><a href=\"/?mode=41\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_overview.png\" alt=\"img\" title=\""
							+ gS(R.string.overview_mode, true,
									false) + "\"></a></td>");
		}
		currentBar
				.append("<td style=\"white-space: nowrap;\" width=\"100%\"><span class=\"doob_large_text\"><span class=\"doob_link_file\">");

		currentBar.append("<ul id=\"breadcrumbs\">");

		if (nonExploreMode == true && !mode.equalsIgnoreCase("31")) {
			currentBar.append("<li>" + text + "</li>");
		} else {
			if (allowFullNavigation)
				currentBar.append("<li><a href=\"/?dirpath=/\">/</a></li>");
			else
				currentBar.append("<li>/</li>");

			StringTokenizer st = new StringTokenizer(StringEscapeUtils
					.escapeHtml(curDir), "/", false);
			String link = "";
			while (st.hasMoreTokens()) {
				String currToken = st.nextToken();
				link += currToken + "/";
				if (allowFullNavigation) {
					currentBar.append("<li><a href=\"" + getRedirectLocation(link, "")
							+ "\">" + currToken + "/</a></li>");
				} else
					currentBar.append("<li>" + currToken + "/</li>");
			}

			if (mode.equalsIgnoreCase("31"))
				currentBar.append("<li>\"" + StringEscapeUtils.escapeHtml(search) + "\" ("
						+ searchResults + ")</li>");
		}
		currentBar.append("</ul>");

		currentBar.append("</span></span></td>");

		if (mSearchEnabled && (nonExploreMode == false || mode.equalsIgnoreCase("31"))) {
			currentBar
					.append("<td align=\"right\" style=\"white-space: nowrap;\">");
			currentBar
					.append("<form onSubmit=\"return setSearchFiles();\" name=\"searchFiles\" style=\"margin: 0px; padding: 0px;\" ");
			currentBar.append("action=\""
					+ getRedirectLocation(StringEscapeUtils
							.escapeHtml(curDir), "")
					+ "\" enctype=\"multipart/form-data\" method=\"GET\">");
			currentBar.append("<input type=\"hidden\" name=\"mode\" value=\"31\">");
			currentBar.append("<input type=\"text\" name=\"search\" value=\""
					+ StringEscapeUtils.escapeHtml(search) + "\">&nbsp;");
			currentBar
					.append("<input type=\"image\" style=\"vertical-align:middle; border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_search.png\" alt=\"img\" title=\""
							+ gS(R.string.search, true, false)
							+ "\">");
			currentBar.append("</form>");
			currentBar.append("</td>");
		}

		currentBar.append("</tr>");
		currentBar.append("</table>");

		StringBuilder statsform = new StringBuilder("");

		if (nonExploreMode == false && !view.equalsIgnoreCase("38")
				|| mode.equalsIgnoreCase("41")) {
			statsform
					.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\" width=\"275\"><tr><td>");
			statsform
					.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"2\" cellpadding=\"3\" width=\"100%\">");
			statsform.append("<tr height=\"30\" style=\""
					+ getGradientStyle(mHeaderColor) + "\">");
			statsform
					.append("<td colspan=2 style=\"white-space: nowrap;\"><span class=\"doob_small_text_bold\">"
							+ gS(R.string.stats_and_actions,
									true, false) + "</span></td>");
			statsform.append("</tr>");
			statsform.append("<tr>");
			statsform.append("<td style=\"" + getGradientStyle(mSubHeaderColor)
					+ "\"><span class=\"doob_small_text_bold\">"
					+ gS(R.string.space, true, false)
					+ "</span></td>");

			statsform
					.append("<td align=\"center\" style=\"white-space: nowrap;\">");

			float used;
			float storage;
			int pos;

			if (Integer.parseInt(Build.VERSION.SDK) >= 24) {
				used = (float) MemoryUtils.getTotalExternalMemorySize()
						- MemoryUtils.getAvailableExternalMemorySize();
				storage = (used / (float) MemoryUtils
						.getTotalExternalMemorySize()) * 100;
				pos = 0 - (int) (1.23f * (100 - storage));

				text = "Int.: "
						+ MemoryUtils
								.formatSize(MemoryUtils.getAvailableExternalMemorySize())
						+ " / "
						+ MemoryUtils.formatSize(MemoryUtils.getTotalExternalMemorySize());
				statsform
						.append("<img src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle; background-position: "
								+ pos
								+ "px 0pt;\" alt=\"img\" title=\"text\"><br><span class=\"doob_tiny_text\">"
								+ text + "</span>");

				if (mExternalDirs != null && mExternalDirs.length > 0) {
					int counter = 1;
					for (String s : mExternalDirs) {
						used = (float) MemoryUtils.getTotalExternalMemorySize(s)
								- MemoryUtils.getAvailableExternalMemorySize(s);
						storage = (used / (float) MemoryUtils
								.getTotalExternalMemorySize(s)) * 100;
						pos = 0 - (int) (1.23f * (100 - storage));

						text = "Ext" + Integer.toString(counter) + ".: "
								+ MemoryUtils.formatSize(MemoryUtils.getAvailableExternalMemorySize(s))
								+ " / "
								+ MemoryUtils.formatSize(MemoryUtils.getTotalExternalMemorySize(s));
						statsform
								.append("<br><img src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle; background-position: "
										+ pos
										+ "px 0pt;\" alt=\"img\" title=\"text\"><br><span class=\"doob_tiny_text\">"
										+ text + "</span>");
						counter += 1;
					}
				}
			} else {
				used = (float) MemoryUtils.getTotalInternalMemorySize()
						- MemoryUtils.getAvailableInternalMemorySize();
				storage = (used / (float) MemoryUtils.getTotalInternalMemorySize()) * 100;
				pos = 0 - (int) (1.23f * (100 - storage));

				text = "Int.: "
						+ MemoryUtils
								.formatSize(MemoryUtils.getAvailableInternalMemorySize())
						+ " / "
						+ MemoryUtils.formatSize(MemoryUtils
								.getTotalInternalMemorySize());
				statsform
						.append("<img src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle; background-position: "
								+ pos
								+ "px 0pt;\" alt=\"img\" title=\"text\"><br><span class=\"doob_tiny_text\">"
								+ text + "</span>");

				used = (float) MemoryUtils.getTotalExternalMemorySize()
						- MemoryUtils.getAvailableExternalMemorySize();
				storage = (used / (float) MemoryUtils.getTotalExternalMemorySize()) * 100;
				pos = 0 - (int) (1.23f * (100 - storage));

				text = "Ext.: "
						+ MemoryUtils.formatSize(MemoryUtils.getAvailableExternalMemorySize())
						+ " / "
						+ MemoryUtils.formatSize(MemoryUtils.getTotalExternalMemorySize());
				statsform
						.append("<br><img src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle; background-position: "
								+ pos
								+ "px 0pt;\" alt=\"img\" title=\"text\"><br><span class=\"doob_tiny_text\">"
								+ text + "</span>");
			}

			statsform.append("</td>");
			statsform.append("</tr>");
			statsform.append("<tr>");
			statsform.append("<td style=\"" + getGradientStyle(mSubHeaderColor)
					+ "\"><span class=\"doob_small_text_bold\">"
					+ gS(R.string.battery, true, false)
					+ "</span></td>");

			statsform
					.append("<td align=\"center\" style=\"white-space: nowrap;\"><img id='doob_batt' src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle\" alt=\"img\"><br><span class=\"doob_tiny_text\" id=\"doob_batt_remaining\">&nbsp;</span></td>");
			statsform.append("</tr>");
			statsform.append("<tr>");
			statsform.append("<td style=\"" + getGradientStyle(mSubHeaderColor)
					+ "\"><span class=\"doob_small_text_bold\">"
					+ gS(R.string.wifi_strength, true, false)
					+ "</span></td>");

			statsform
					.append("<td align=\"center\" style=\"white-space: nowrap;\"><img id='doob_wifi' src=\"x99_fentetor_progress_1.png\" class=\"progress\" style=\"vertical-align: middle\" alt=\"img\"><br><span class=\"doob_tiny_text\" id=\"doob_wifi_strength\">&nbsp;</span></td>");
			statsform.append("</tr>");
			if (mode.equalsIgnoreCase("41") == false) {
				statsform.append("<tr>");
				statsform.append("<td style=\""
						+ getGradientStyle(mSubHeaderColor)
						+ "\"><span class=\"doob_small_text_bold\">"
						+ gS(R.string.actions_2, true, false)
						+ "</span></td>");

				String mediaOrder = "";

				if (!order.equalsIgnoreCase(""))
					mediaOrder = "&amp;order=" + StringEscapeUtils.escapeHtml(order);

				String mediaButton = "?action=20" + mediaOrder;
				if (!hasMedia)
					mediaButton = "javascript:alert('"
							+ gS(R.string.no_media, false, true)
							+ "')";

				String galleryButton = "javascript:$.prettyPhoto.open(["
						+ picturePaths + "],[" + pictureTitles + "],["
						+ pictureDescs + "]);";
				if (picturePaths.equalsIgnoreCase(""))
					galleryButton = "javascript:alert('"
							+ gS(R.string.no_pictures, false, true)
							+ "')";

				statsform
						.append("<td align=\"center\" style=\"white-space: nowrap;\">");

				statsform.append("<div style=\"padding: 0px 0px\">");
				if (isPro) {
					statsform
							.append(getWideButton(
									gS(
											R.string.create_directory, true,
											false),
									"javascript:"
											+ "promptQuery(\""
											+ gS(
													R.string.enter_directory_name,
													false, true) + "\", \""
											+ gS(
													R.string.new_folder, false,
													false) + "\", \""
											+ "?action=17" + persistantQuery
											+ "\", \"name\", false)",
									"width: 100%", false));
				} else {
					statsform.append(getWideButton(gS(
							R.string.create_directory, true, false), proURL,
							"width: 100%", true));
				}
				statsform
						.append(getLineDiv()
								+ getWideButton(
										gS(
												R.string.stream_media, true,
												false), mediaButton,
										"width: 100%", true));
				statsform
						.append(getLineDiv()
								+ getWideButton(
										gS(R.string.slideshow,
												true, false), galleryButton,
										"width: 100%", true));
				statsform.append("</div>");

				statsform.append("</td>");
				statsform.append("</tr>");
			}
			statsform.append("</table>");
			statsform.append("</td></tr></table><br>");
		}

		StringBuilder uploadform = new StringBuilder("");

		if (nonExploreMode == false && !view.equalsIgnoreCase("38")) {
			uploadform
					.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\" width=\"275\"><tr><td>");
			uploadform
					.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"2\" cellpadding=\"3\" width=\"100%\">");
			uploadform.append("<tr height=\"30\" style=\""
					+ getGradientStyle(mHeaderColor) + "\">");
			uploadform
					.append("<td style=\"white-space: nowrap;\"><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"
							+
							"<tr>"
							+ "<td><span class=\"doob_small_text_bold\">"
							+ gS(R.string.upload_a_file, true,
									false)
							+ "&nbsp;"
							+ "</span><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_upload.png\" alt=\"img\" title=\""
							+ gS(R.string.upload, true, false)
							+ "\"></td>" + "</tr>" + "</table></td>");
			uploadform.append("</tr>");
	
			uploadform.append("<tr>");
			uploadform.append("<td>");
			uploadform
					.append("<form id=\"upload\" name=\"uploadFile\" style=\"margin: 0px; padding: 0px;\" ");
			if (isPro || getFilesUploaded() < 50) {
				uploadform.append("action=\""
						+ getRedirectLocation(StringEscapeUtils
								.escapeHtml(curDir), "")
						+ "\" enctype=\"multipart/form-data\" method=\"POST\">");
			} else {
				uploadform.append("action=\"" + proURL
						+ "\" enctype=\"multipart/form-data\" method=\"GET\">");
			}
			uploadform.append("<span class=\"doob_small_text\">");
			if (mMultiSelectUpload) {
				if (mUseMUF) {
					if (!isPro) {
						int filesRemaining = 50 - getFilesUploaded();
						if (filesRemaining < 0)
							filesRemaining = 0;
						uploadform
								.append("<span class=\"doob_tiny_text_grey\">"
										+ String.format(
												gS(
														R.string.uploads_remaining,
														true, false), 50,
												filesRemaining) + "</span>");
						uploadform.append("<br><br>");
					}
					uploadform.append("<input type=\"checkbox\" name=\"overwriteMUF\">"
							+ gS(R.string.overwrite, true, false));
					uploadform.append("<br><br><div id=\"drop\">");
					uploadform.append(gS(R.string.drop_here, true,
							false));
					uploadform.append("<br>");
					uploadform.append("<a>"
							+ gS(R.string.select_files, true,
									false) + "</a>");
					uploadform.append("<input type=\"file\" name=\"upl\" multiple />");
					uploadform.append("</div>");

					uploadform.append("<ul>");
					uploadform.append("<!-- The file uploads will be shown here -->");
					uploadform.append("</ul>");
					if (isPro || getFilesUploaded() < 50) {
					} else {
						uploadform
								.append("<div id=\"notPro\" style=\"display: none; overflow: hidden;\"></div>");
					}
				} else {
					uploadform.append("<div id=\"divSWFUploadUI\">");
	
					uploadform.append("<span id=\"spanButtonPlaceHolder\"></span>");
					uploadform
							.append("<span class=\"doob_small_text_bold\"><span class=\"doob_link_select_files\"><a href=\"#\">Select Files</a></span></span>");
					uploadform.append("<div id=\"fsUploadProgress\"></div>");
	
					if (isPro) {
						uploadform
								.append("<br>"
										+ getButton(
												gS(
														R.string.upload, true, false),
												"javascript:"
														+ "setOverwriteStartUpload('action', '6"
														+ persistantQuery + "');",
												"", true));
					} else {
						uploadform
								.append("<br>"
										+ getButton(
												gS(
														R.string.upload, true, false),
												"javascript:document.uploadFile.submit();",
												"", true));
					}
	
					uploadform.append("<input type=\"checkbox\" name=\"overwriteSWF\">"
							+ gS(R.string.overwrite, true, false));
	
					uploadform.append("</div>");
				}
				uploadform
						.append("<div id=\"divAlternateContent\" style=\"display: none; overflow: hidden;\">");
			}
			uploadform
					.append("<input name=\"file\" type=\"file\" class=\"multi\" maxlength=\"500\" size=\"0\">");
			if (isPro) {
				uploadform
						.append("<br><input type=\"submit\" value=\""
								+ gS(R.string.upload, true, false)
								+ "\" onClick=\"setOverwrite('action', '6"
								+ persistantQuery
								+ "'); pollingProgressStart('x99_fentetor_progress.xml');\">");
			} else {
				uploadform
						.append("<br><input type=\"submit\" value=\""
								+ gS(R.string.upload, true, false)
								+ "\">");
			}
			uploadform.append("<input type=\"checkbox\" name=\"overwrite\">"
					+ gS(R.string.overwrite, true, false));
			uploadform.append("&nbsp;&nbsp;&nbsp;<img id='doob_prog' "
					+ "src=\"x99_fentetor_progress_1.png\" class=\"progress\" "
					+ "style=\"visibility: hidden; vertical-align: middle\" "
					+ "alt=\"img\">");
			if (mMultiSelectUpload) {
				uploadform.append("</div>");
			}
			uploadform.append("</span></form></td>");
			uploadform.append("</tr>");
			uploadform.append("</table>");
			uploadform.append("</td></tr></table><br>");
		}

		StringBuilder layout = new StringBuilder("");

		layout.append("<div class=\"header row\">");
		layout.append(currentBar.toString());
		layout.append("</div>");

		if (!(nonExploreMode == false && !view.equalsIgnoreCase("38"))
				|| !showTreeview) {
			layout.append("<div class=\"body row scroll-x scroll-y\">");
		} else {
			layout.append("<div class=\"body row\">");
			layout.append(getHTMLTreeviewElement("#EBEBEB", "", curDir));
			layout
					.append("<div style=\""
							+ getGradientStyle("#EBEBEB")
							+ "\" class=\"left_footer row\">");
			layout.append("<div style=\"padding: 5px\" class=\"doob_tiny_text_grey\">");
			layout
					.append(gS(R.string.drag_and_drop_1, true,
							false)
							+ "<br>"
							+ gS(R.string.drag_and_drop_2, true,
									false));
			layout.append("</div>");
			layout.append("</div>");

			layout.append("<div class=\"right col scroll-x scroll-y\">");
		}

		layout
				.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"6\" width=\"100%\">");
		layout.append("<tr>");
		layout
				.append("<td width=\"100%\" style=\"vertical-align:top;\">");
		layout
				.append("<form name=\"multiSelect\" style=\"margin: 0px; padding: 0px;\" action=\""
						+ getRedirectLocation(StringEscapeUtils.escapeHtml(curDir), "")
						+ "\" enctype=\"multipart/form-data\" method=\"POST\">");
		layout
				.append("<input type=\"hidden\" name=\"fileNames\" value=\"\">");
		layout.append(sb.toString());
		layout.append("</form>");
		layout.append("</form>");
		layout.append("</td>");
		if (nonExploreMode == false && !view.equalsIgnoreCase("38")
				|| mode.equalsIgnoreCase("41")) {
			layout.append("<td style=\"vertical-align:top;\">");

			layout.append(statsform.toString() + uploadform.toString()
					+ getExtras(disChan, "http://www.facebook.com/pages/Example-Page/000000000000000"));

			layout.append("</td>");
		}
		layout.append("</tr></table>");

		if (!(nonExploreMode == false && !view.equalsIgnoreCase("38"))
				|| !showTreeview) {
		} else {
			layout.append("</div>");
		}

		layout.append("</div>");

		return layout.toString();
	}

}
