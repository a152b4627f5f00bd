package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.baidu.netprotocol.NdDataConst;
import com.baidu.shucheng91.common.ActivityStack;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The base of the ndaction handlers and their registry. A handler overrides one of the shapes:
 * execute(WebView, NdAction, NdActionHandler) with execute(NdAction, NdActionHandler, boolean),
 * doWebAction with doAction, or (the older handlers) execute/handle with executeAction/handleParams.
 * {@link #execute(WebView, NdAction, NdActionHandler, boolean)} runs the shape that the handler
 * declares: the WebView one when a view is given, else the other.
 */
public abstract class ActionType {

    /** The chapter action of the style forms' buttons. */
    public static final ActionType CHAPTER = new ActionType() {
    };

    private static final String PACKAGE = "com.baidu.shucheng91.zone.ndaction.";

    /** Action name to handler class, for the names that are not the class prefix in lower case. */
    private static final Map<String, String> NAMES = new HashMap<String, String>();

    static {
        NAMES.put("readbyte", PACKAGE + "ReadBtyeNdAction");
        NAMES.put("rechargepandacoin", "com.nd.android.pandareader.zone.ndaction.RechargePandaCoinNdAction");
        NAMES.put("paypandacoin", "com.nd.android.pandareader.zone.ndaction.RechargePandaCoinNdAction");
        NAMES.put("requestsmscode", "com.nd.android.pandareader.zone.ndaction.RequestSMSCodeNdAction");
        NAMES.put("visit", "com.nd.android.pandareader.zone.ndaction.VisitNdAction");
        NAMES.put("shareweixin", "com.nd.android.pandareader.zone.ndaction.WXEntryNdAction");
    }

    private Activity context;
    private String name;

    /**
     * The handler for an action name, bound to the screen; null for an unknown name. "readonline"
     * is ReadOnlineNdAction, "cmreadinfo" CMReadInfoNdAction and so on.
     */
    public static ActionType create(Context context, String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        String key = name.toLowerCase(Locale.ENGLISH);
        String className = NAMES.get(key);
        Class<?> cls = className != null ? load(className) : findByPrefix(key);
        if (cls == null || !ActionType.class.isAssignableFrom(cls)
                || java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
            return null;
        }
        try {
            ActionType type = (ActionType) cls.newInstance();
            type.setContext(context instanceof Activity ? (Activity) context : null);
            type.name = key;
            return type;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The user-do kind of a style form's link: a readuserdo link's "readuserdo_type", NONE for any
     * other link.
     */
    public static NdDataConst.FrameUserDoType getFrameUserDoType(String href) {
        NdAction action = NdAction.parse(href);
        if (action == null || !"readuserdo".equals(action.getActionName())) {
            return NdDataConst.FrameUserDoType.NONE;
        }
        return NdDataConst.FrameUserDoType.toFrameUserDoType(action.getParam("readuserdo_type"));
    }

    public static NdDataConst.FrameUserDoType fromHref(String href) {
        return getFrameUserDoType(href);
    }

    /** True for the links that write something (a comment, a reward), shown as buttons. */
    public static boolean isHighlighted(String href) {
        switch (getFrameUserDoType(href)) {
            case REVERT_COMMENT:
            case REWARD_COMMENT:
            case PYH_COMMENT:
            case PYH_REWARD:
                return true;
            default:
                return false;
        }
    }

    private static Class<?> findByPrefix(String key) {
        for (String simpleName : HANDLERS) {
            if (simpleName.substring(0, simpleName.length() - "NdAction".length())
                    .toLowerCase(Locale.ENGLISH).equals(key)) {
                return load(PACKAGE + simpleName);
            }
        }
        return null;
    }

    private static final String[] HANDLERS = {
            "AddNdAction", "AddShelfBookNdAction", "AutoUpGradeNdAction", "BackNdAction",
            "BindMobileNdAction", "BookMarkNdAction", "CMReadInfoNdAction", "CallPhoneNdAction",
            "CollectionNdAction", "DynamicNdAction", "GetHistoryNdAction", "GoBookSnsNdAction",
            "GoComicSnsNdAction", "GoMagSnsNdAction", "GoNdAction", "GoSnsNdAction", "HelpNdAction",
            "HistoryNdAction", "HomePageNdAction", "InstallSoftNdAction", "LastReadNdAction",
            "ListenBookNdAction", "ListenOnlineNdAction", "LocalLibNdAction", "LoginNdAction",
            "PasswordNdAction", "PyhreadbyteNdAction", "ReadAjaxNdAction", "ReadBookNdAction",
            "ReadComicNdAction", "ReadCommentNdAction", "ReadMagNdAction", "ReadNdAction",
            "ReadOnlineNdAction", "ReadTaskNdAction", "ReaduserdoNdAction", "ReloadNdAction",
            "SearchBookNdAction", "SettingNdAction", "ShareNdAction", "WXEntryNdAction"};

    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public Activity getActivity() {
        return context;
    }

    /**
     * The place of the handler's screen among the app's open screens (0 the topmost, as
     * ActivityStack.getActivity counts), or -1 when it is not open.
     */
    public int flag() {
        for (int i = 0; ActivityStack.getActivity(i) != null; i++) {
            if (ActivityStack.getActivity(i) == context) {
                return i;
            }
        }
        return -1;
    }

    /** The name this handler was created under. */
    public String getName() {
        return name;
    }

    public String getActionName() {
        return name;
    }

    /**
     * Runs the action. With a view, a WebView shape that the handler declares goes first; without
     * one, the other shapes go first. Returns the handler's code, -1 when it declares none.
     */
    public int execute(WebView view, NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        if (view != null) {
            Integer code = runWebShape(view, action, handler);
            if (code != null) {
                return code;
            }
        }
        if (declares("execute", NdAction.class, NdActionHandler.class, boolean.class)) {
            return execute(action, handler, fromNewBookShop);
        }
        if (declares("doAction", NdAction.class, NdActionHandler.class, boolean.class)) {
            return doAction(action, handler, fromNewBookShop);
        }
        if (declares("executeAction", NdAction.class, NdActionHandler.class, boolean.class)) {
            return executeAction(action, handler, fromNewBookShop);
        }
        if (declares("handleParams", NdAction.class, NdActionHandler.class, boolean.class)) {
            return handleParams(action, handler, fromNewBookShop);
        }
        Integer code = runWebShape(view, action, handler);
        return code != null ? code : -1;
    }

    private Integer runWebShape(WebView view, NdAction action, NdActionHandler handler) {
        if (declares("execute", WebView.class, NdAction.class, NdActionHandler.class)) {
            return execute(view, action, handler);
        }
        if (declares("doWebAction", WebView.class, NdAction.class, NdActionHandler.class)) {
            return doWebAction(view, action, handler);
        }
        if (declares("doAction", WebView.class, NdAction.class, NdActionHandler.class)) {
            return doAction(view, action, handler);
        }
        if (declares("handle", WebView.class, NdAction.class, NdActionHandler.class)) {
            return handle(view, action, handler);
        }
        return null;
    }

    /** True when a handler class below ActionType declares the method. */
    private boolean declares(String name, Class<?>... types) {
        for (Class<?> cls = getClass(); cls != ActionType.class; cls = cls.getSuperclass()) {
            try {
                Method method = cls.getDeclaredMethod(name, types);
                if (method != null) {
                    return true;
                }
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return false;
    }

    /** Runs the action outside a web page. */
    public int dispatch(NdAction action) {
        return execute(null, action, null, false);
    }

    protected int execute(WebView view, NdAction action, NdActionHandler handler) {
        return 0;
    }

    protected int execute(NdAction action, NdActionHandler handler, boolean fromNewBookShop) {
        return 0;
    }

    protected int doWebAction(WebView webView, NdAction ndAction, NdActionHandler handler) {
        return 0;
    }

    protected int doAction(NdAction ndAction, NdActionHandler handler, boolean fromWebView) {
        return 0;
    }

    protected int doAction(WebView webView, NdAction ndAction, NdActionHandler handler) {
        return 0;
    }

    protected int executeAction(NdAction action, NdActionHandler handler, boolean recheck) {
        return 0;
    }

    protected int handle(WebView view, NdAction action, NdActionHandler handler) {
        return 0;
    }

    protected int handleParams(NdAction action, NdActionHandler handler, boolean isFirst) {
        return 0;
    }
}
