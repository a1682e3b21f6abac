/*
 * Supplies the pieces of an HTML page and helpers that fill them. A page is built as htmlhead1,
 * then a class-name suffix, then a head string, then body content, then htmlEnd or htm2End.
 * getHtmlHead2 builds a head that links CSS and JS files listed in preferences and stored under
 * SDPATH, but only when external storage is mounted and every listed file exists. Otherwise it
 * falls back to the bundled asset files, the same ones listed in HTMLHEAD2. html_temp is a
 * separate complete page filled by String.format. getHtmlContent reads a stored HTML file and
 * strips link text from it with replaceImageUrl.
 */
package com.lorsanex.xana.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {

    public static final String encoding = "utf-8";

    public static final String mimeType = "text/html";

    /**
     * Ends inside an open class attribute: the caller appends the rest of the class name, and the
     * head string, which starts with "'>", closes it.
     */
    public static final String htmlhead1 = "<!DOCTYPE html><html class='Pic";

    public static final String HTMLHEAD2 = "'><head>"
            +"<meta charset='utf-8'>"
            +"<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
            +"<meta name='viewport' content='width=device-width'>"
            +"<link rel='stylesheet' href='file:///android_asset/www/css/normalize.css'>"
            +"<link rel='stylesheet' href='file:///android_asset/www/css/main.css'>"
            +"<link rel='stylesheet' href='file:///android_asset/www/css/style.css'>"
            +"<script src='file:///android_asset/www/js/jq.mobi.js'></script>"
            +"<script src='file:///android_asset/www/js/index.js'></script>"
            +"<script src='file:///android_asset/www/js/jquery-min.js'></script>"
            +"<script src='file:///android_asset/www/js/jquery.lazyload.js'></script>"
            +"</head><body>";

    public static final String htmlEnd = "</body></html>";
    /**
     * Alternative to htmlEnd that puts a grey footer bar before the closing tags.
     */
    public static final String htm2End = "<div style='width:100%; height:60px; margin-top:15px; background:#EDEDED; "
            +"line-height:60px; text-align:center; overflow: hidden;white-space: nowrap;"
            +"font-size:15px; color:#3579CC;'>------- 继续向上拖动，查看更多精彩内容 -------"
            +"</div>"+htmlEnd;

    /**
     * Fill with String.format using five arguments in this order: title, creation time, source
     * name, editor name, body HTML. The template contains no other % signs.
     */
    public final static String html_temp = "<html class='um landscape min-width-240px min-width-320px "
            +"min-width-480px min-width-768px min-width-1024px'>"
            +"<head>"
            +"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
            +"<title></title>"
            +"<meta name='viewport' content='target-densitydpi=device-dpi, "
            +"width=device-width, initial-scale=1, user-scalable=no, "
            +"minimum-scale=1.0, maximum-scale=1.0'>"
            +"<link rel='stylesheet' href='file:///android_asset/www/ui-base.css'>"
            +"<link rel='stylesheet' href='file:///android_asset/www/ui-box.css'>"
            +"<link rel='stylesheet' href='file:///android_asset/www/ui-color.css'>"
            +"<link rel='stylesheet' href='file:///android_asset/www/rotate.css'>"
            +"<link rel='stylesheet' href='file:///android_asset/www/new-file.css'>"
            +"<style>"
            +"</style>"
            +"</head>"
            +"<body id='body' class='um-vp c-body2' ontouchstart=''>"
            +"<div id='content' class='uinn-c4'>"
            +"<div id='titlesk'>"
            +"<div id='Title' class='ulev11 f-wei'>"
            +"<span id='titlecol' class='t-bla'>%s</span>"
            +"</div>"
            +"<div id='Source' class='uinn-c5tb ulev-1'>"
            +"<div id='setFont' class='t-gra'>"
            +"<span id='CreateTime'>%s</span>"
            +"&nbsp;&nbsp;来源:"
            +"<span id='SourceName'>%s</span>"
            +" &nbsp;&nbsp;责编:"
            +"<span id='EditName'>%s</span>"
            +"</div>"
            +"</div>"
            +"</div>"
            +"<div id='contentsk'>"
            +"</div>"
            +"<div id='contented'>"
            +"<div id='Content' class='ulev02' style='line-height:1.8em;'>"
            +"%s"
            + "</div>" + "</div>" + "</div>" + "</body>" + "</html>";
    /**
     * Holds the result of the most recent getHtmlHead2 call; every call rebuilds it, so it is not
     * a cache.
     */
    private static String htmlhead2;
    private static final String SDPATH
            = Environment.getExternalStorageDirectory() + "/XinhuaNews/";

    public static String getHtmlHead2() {
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            // Expects comma-separated paths relative to SDPATH, for example "css/a.css,js/b.js".
            String filmNames=SharedPreferencesUtil.readString("html_js", "");
            if(!TextUtils.isEmpty(filmNames)) {
                String[] film=filmNames.split(",");
                // A value made only of commas splits into an empty array. That passes this check
                // and produces a head with no links at all.
                if (checkFileExists(film)) {
                    String linkString = "";
                    for (String url : film) {
                        // Takes the text after the last dot, so "css/a.css" gives "css". A name
                        // with no dot gives the whole name, matches neither branch, and is
                        // skipped.
                        String endString = url.substring(url.lastIndexOf(".")+1);
                        if ("css".equals(endString)) {
                            linkString += "<link rel='stylesheet' href='file://"
                                    + SDPATH+url + "'>";
                        } else if ("js".equals(endString)) {
                            // Tags are emitted in the order of the preference list, so that order
                            // decides the order in which scripts load.
                            linkString += "<script src='file://"
                                    + SDPATH +url+ "'></script>";
                        }
                    }
                    HtmlUtil.htmlhead2 =
                            "'><head>"
                                    +"<meta charset='utf-8'>"
                                    +"<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
                                    +"<meta name='viewport' content='width=device-width'>"
                                    +linkString
                                    +"</head><body>";
                } else {
                    // At least one listed file is missing, so the bundled assets are used, exactly
                    // as in HTMLHEAD2.
                    HtmlUtil.htmlhead2 =
                            "'><head>"
                                    +"<meta charset='utf-8'>"
                                    +"<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
                                    +"<meta name='viewport' content='width=device-width'>"
                                    +"<link rel='stylesheet' href='file:///android_asset/www/css/normalize.css'>"
                                    +"<link rel='stylesheet' href='file:///android_asset/www/css/main.css'>"
                                    +"<link rel='stylesheet' href='file:///android_asset/www/css/style.css'>"
                                    +"<script src='file:///android_asset/www/js/jq.mobi.js'></script>"
                                    +"<script src='file:///android_asset/www/js/index.js'></script>"
                                    +"<script src='file:///android_asset/www/js/jquery-min.js'></script>"
                                    +"<script src='file:///android_asset/www/js/jquery.lazyload.js'></script>"
                                    +"</head><body>";
                }
            }else{

                htmlhead2 =
                        "'><head>"
                                +"<meta charset='utf-8'>"
                                +"<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
                                +"<meta name='viewport' content='width=device-width'>"
                                +"<link rel='stylesheet' href='file:///android_asset/www/css/normalize.css'>"
                                +"<link rel='stylesheet' href='file:///android_asset/www/css/main.css'>"
                                +"<link rel='stylesheet' href='file:///android_asset/www/css/style.css'>"
                                +"<script src='file:///android_asset/www/js/jq.mobi.js'></script>"
                                +"<script src='file:///android_asset/www/js/index.js'></script>"
                                +"<script src='file:///android_asset/www/js/jquery-min.js'></script>"
                                +"<script src='file:///android_asset/www/js/jquery.lazyload.js'></script>"
                                +"</head><body>";
            }
        } else {
            // Storage is not mounted, so files under SDPATH cannot be used.
            htmlhead2 =
                    "'><head>"
                            +"<meta charset='utf-8'>"
                            +"<meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'>"
                            +"<meta name='viewport' content='width=device-width'>"
                            +"<link rel='stylesheet' href='file:///android_asset/www/css/normalize.css'>"
                            +"<link rel='stylesheet' href='file:///android_asset/www/css/main.css'>"
                            +"<link rel='stylesheet' href='file:///android_asset/www/css/style.css'>"
                            +"<script src='file:///android_asset/www/js/jq.mobi.js'></script>"
                            +"<script src='file:///android_asset/www/js/index.js'></script>"
                            +"<script src='file:///android_asset/www/js/jquery-min.js'></script>"
                            +"<script src='file:///android_asset/www/js/jquery.lazyload.js'></script>"
                            +"</head><body>";
        }
        return htmlhead2;
    }

    /**
     * Returns false at the first path not found under SDPATH, and true when every path exists or
     * the array is empty.
     */
    public static boolean checkFileExists(String[] filepath) {
        boolean flag = true;
        for (String url : filepath) {
                File file = new File(SDPATH + url);
                boolean isExist = file.exists();
                if (isExist) {
                    flag = true;
                } else {
                    flag = false;
                    return flag;
                }
        }
        return flag;
    }

    /**
     * Reads the file in 4096-character chunks using the platform default charset. Any failure,
     * including a missing file, returns "".
     */
    public static String getHtmlContent(String filePath) {
        FileReader in;
        String fileString = "";
        try {
            in = new FileReader(filePath);

            char[] buffer = new char[4096];
            int len;
            StringBuilder sbFile = new StringBuilder();
            while ((len = in.read(buffer)) != -1) {
                String s = new String(buffer, 0, len);
                sbFile.append(s);
            }
            in.close();
            fileString = sbFile.toString();
            fileString = replaceImageUrl(fileString);
        } catch (Exception e) {
        }

        return fileString;
    }

    /**
     * 去掉url=属性，并去掉http链接中最后一个"/"之前的路径部分
     * @param html
     * @return
     */
    private static String replaceImageUrl(String html) {
        String IMGSRC_SRC_REG = "http:\"?(.*?)(\"|>|\\s+)";
        // Because both quantifiers are lazy and nothing follows them, each match is just the four
        // characters url=, so this loop deletes every occurrence of that text.
        String IMGSRC_URL_REG = "url=(.*?)[^>]*?";
        Matcher matcher = Pattern.compile(IMGSRC_URL_REG).matcher(html);
        String srcPath;
        while (matcher.find()) {
            srcPath = matcher.group();
            html = html.replace(srcPath, "");
        }
        // The matcher keeps scanning the string it was created from, so replacing text in html
        // does not disturb the search.
        matcher = Pattern.compile(IMGSRC_SRC_REG).matcher(html);
        String clipPath;
        while (matcher.find()) {
            srcPath = matcher.group();
            clipPath = srcPath.substring(0, srcPath.lastIndexOf("/") + 1);
            html = html.replace(clipPath, "");
        }


        return html;
    }
}
