/*
 * Describes one download, with its type code, URL, target file and bookkeeping values, and carries
 * it across processes both as a Parcelable and as a Binder that returns itself. Static helpers
 * translate between numeric type codes and localized folder names, and build the storage path a
 * file of a given type is saved under. Once a download has a file path, performAction dispatches
 * on the type: it hands the result to a matching open activity, unpacks typeface or plugin
 * archives into their directories, opens the file, or shows a toast. Parcel writes and reads share
 * one fixed field order.
 */
package com.baidu.shucheng91.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.R;
import com.baidu.shucheng91.browser.compressfile.CompressFileHelper;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.setting.Typeface.TypefaceUtils;
import com.baidu.shucheng91.util.NumberUtils;
import com.baidu.shucheng91.util.Utils;
import com.baidu.shucheng91.util.file.PathUtils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;

import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class DownloadData extends Binder implements Parcelable, Downloadable {
    /**
     * Computed once when the class loads; plugin archives of types 14 and 16 are unpacked or
     * copied under it, and isInsideDir checks zip entry names against it.
     */
    public static final String LIB_DIR = StorageUtils.ROOT_PATH + StorageUtils.getAppDirName() + "/lib/";
    private int mode = 0;
    private int retryCount = 0;
    /**
     * Starts at -1 rather than 0 for a freshly built object; a parceled copy takes whatever the
     * sender held.
     */
    private int priority = -1;
    private int type;
    private int subType = 0;
    /**
     * Stays -1 until setState or readFromParcel assigns it.
     */
    private int state=-1;
    private int size;
    /**
     * Empty until set, and performAction does nothing at all while it is empty or null.
     */
    private String filePath = "";
    private String extraInfo = "";
    /**
     * bookId, url and packageName start as null while the other strings start empty, so callers of
     * their getters must allow null; after readFromParcel any string field may be null if the
     * sender's was.
     */
    private String bookId = null;
    private String icon = "";
    private String url;
    private String id = "";
    private String name = "";
    private String description = "";
    private String source = "";
    private String packageName = null;
    
    /**
     * Fixed destination under the download folder that a type 14 apk is renamed to before being
     * opened.
     */
    private static String getPluginFile() {
        return StorageUtils.getStoragePath("/download/听书插件.apk", 20971520L).getAbsolutePath();
    }
    /**
     * Reverse of getTypeLabel in the current language: a numeric string is parsed directly, e.g.
     * "9" gives 9, otherwise the name is compared with each localized label in turn. Empty or null
     * input, an unknown name, and the labels for type 13 and for the default download folder all
     * give 0.
     */
    public static int typeFromName(String typeName) {
    	if (!TextUtils.isEmpty(typeName)) {
    		if (NumberUtils.isNumber(typeName)) {
    			return Integer.valueOf(typeName).intValue();
    		}
    		
    		if (ApplicationInit.baseContext.getString(R.string.foldername_image).equals(typeName)) {
    			return 5;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_apk).equals(typeName)) {
    			return 9;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_upgradeCache).equals(typeName)) {
    			return 10;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_cache).equals(typeName)) {
    			return 7;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_audio).equals(typeName)) {
    			return 1;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_book).equals(typeName)) {
    			return 3;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_other).equals(typeName)) {
    			return 4;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_font).equals(typeName)) {
    			return 8;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_http).equals(typeName)) {
    			return 11;
    		} else if (ApplicationInit.baseContext.getString(R.string.foldername_typeface).equals(typeName)) {
    			return 12;
    		} else if (ApplicationInit.baseContext.getString(R.string.new_book_label).equals(typeName)) {
    			return 14;
    		} else if (ApplicationInit.baseContext.getString(R.string.plugin_jni).equals(typeName)) {
    			return 15;
    		} else if (ApplicationInit.baseContext.getString(R.string.plugin_img).equals(typeName)) {
    			return 16;
    		}
    	}
    	return 0;
	}
	/**
	 * Type 0 uses the literal folder "download" instead of the localized default label, while any
	 * other unlisted code reaches that localized label through getTypeLabel's default.
	 */
	public static String getTypeFolder(int type) {
    	return type == 0 ? "download" : getTypeLabel(type);
    }
    
    /**
     * Unknown codes, including 0 and 17, fall to the default download label.
     */
    public static String getTypeLabel(int type) {
        switch (type) {
        case 5:
            return ApplicationInit.baseContext.getString(R.string.foldername_image);
        case 9:
            return ApplicationInit.baseContext.getString(R.string.foldername_apk);
        case 10:
            return ApplicationInit.baseContext.getString(R.string.foldername_upgradeCache);
        case 7:
            return ApplicationInit.baseContext.getString(R.string.foldername_cache);
        case 1:
            return ApplicationInit.baseContext.getString(R.string.foldername_audio);
        case 3:
            return ApplicationInit.baseContext.getString(R.string.foldername_book);
        case 4:
            return ApplicationInit.baseContext.getString(R.string.foldername_other);
        case 8:
            return ApplicationInit.baseContext.getString(R.string.foldername_font);
        case 11:
            return ApplicationInit.baseContext.getString(R.string.foldername_http);
        case 12:
            return ApplicationInit.baseContext.getString(R.string.foldername_typeface);
        case 13:
            return ApplicationInit.baseContext.getString(R.string.foldername_package);
        case 14:
            return ApplicationInit.baseContext.getString(R.string.new_book_label);
        case 15:
            return ApplicationInit.baseContext.getString(R.string.plugin_jni);
        case 16:
            return ApplicationInit.baseContext.getString(R.string.plugin_img);
        default:
            return ApplicationInit.baseContext.getString(R.string.foldername_download);
        }
    }
    
    /**
     * Types 13 and 17 are stored at the storage root and all others in their type folder. The name
     * is appended right after that directory's absolute path; an empty name is replaced by the
     * current time in milliseconds, so two such calls can give different paths.
     */
    public static String buildFilePath(String fileName, int type) {
    	String internalPath = "";
    	if(type == 13 || type == 17){
    		internalPath = File.separator;
    	} else {
    		internalPath = getTypeFolder(type) + File.separator;
    	}
        return new StringBuffer().append(StorageUtils.getStoragePath(internalPath,
                (long) 20971520).getAbsolutePath())
                .append(TextUtils.isEmpty(fileName) ? Long.valueOf(System.currentTimeMillis()) : fileName).toString();
    }
    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return this.url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Derived from name and type on every call, not from the filePath field, so the two can
     * disagree when filePath was set separately.
     */
    public String getFullPath() {
        return buildFilePath(getName(), getType());
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setSize(int size) {
        this.size = size;
    }
    
    public void setRetryCount(int retryCount) {
    	this.retryCount = retryCount;
    }
    
    public void setType(int type) {
    	this.type = type;
    }

    /**
     * Does nothing without a file path. Each case reads type and subType at call time, and several
     * branches depend on which activities are open on the ActivityStack.
     */
    public void performAction() {
        if (!TextUtils.isEmpty(getFilePath())) {
            BaseActivity activity;
            switch (getType()) {
                // Cuts the name at its first ".ndl", e.g. "voice.ndl" becomes "voice", and shows
                // it in a toast built from two string resources; with no name only the retry
                // message appears.
                case 17: {
                	String fileName = getName();
                	if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".ndl")) {
                		String[] strs = fileName.split("\\.ndl");
                		if (strs != null && strs.length > 0) {
                			fileName = strs[0];
                		}
                	}
                	if (!TextUtils.isEmpty(fileName)) {
                		ToastUtil.show(ApplicationInit.baseContext.getString(R.string.listenbook_plugin_install_local_success, fileName) + ApplicationInit.baseContext.getString(R.string.plugin_install_failed_retry));
                	} else {
                		ToastUtil.show(R.string.plugin_install_failed_retry);
                	}
                	break;
                }
                case 12: {
                    // An open typeface activity takes the finished download itself; only when none
                    // is found does the code below unzip the archive here.
                    activity = ActivityStack.getInstance().findActivity(new ActivityStack.ActivityFilter() {
                        @Override
                        public boolean  accept(BaseActivity baseActivity) {
                            if (baseActivity != null) {
                                BaseActivity.ActivityType activityType = baseActivity.getActivityType();
                                return BaseActivity.ActivityType.typeface.equals(activityType);
                            }
                            return false;
                        }
                    });
                    if (activity != null) {
                        activity.onDownloadComplete(this);
                        break;
                    }

                ResultMessage result;
                String toastMsg = ApplicationInit.baseContext.getString(R.string.toast_presets_set_null_tip);
                    // Extracts into the typeface directory under the download's name; a missing
                    // file leaves result null, so the default tip is shown.
                    if (new File(getFilePath()).exists()) {
                        result = CompressFileHelper.unzip(getFilePath(), TypefaceUtils.TYPEFACE_DIR ,getName());
                    } else {
                        result = null;
                    }
                    String msg = null;
                    if (result != null) {
                        msg = result.getMessage();
                        if (result.getCode() == 0) {
                            toastMsg = ApplicationInit.baseContext.getString(R.string.toast_typeface_set_success_tip, getName());
                        }
                    }
                    // A non-empty message from the unzip result replaces both the default and the
                    // success text, even when the code is 0.
                    if (!TextUtils.isEmpty(msg)) {
                        toastMsg = msg;
                    }
                    ToastUtil.show(toastMsg);
                    break;
                }
                case 5:
                case 7:
                case 9:
                case 10:
                case 13: {
                    // Each listed type except type 13 with subType 1 goes to the top activity if
                    // it is still alive; with none alive nothing is shown. Type 13 with subType 1
                    // only gets the unknown-type toast.
                    if (getType() != 13 || getSubType() != 1) {
                        activity = ActivityStack.getInstance().getTopActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.onDownloadComplete(this);
                            break;
                        }
                    }else{
                    	ToastUtil.show(R.string.toast_file_unknown_type, getName());
                    }
                    break;
                }
                case 1:{
                	// Type 1 files are opened only in mode 1 or when the URL equals the configured
                	// default picture URL; otherwise nothing happens.
                	if (getMode() == 1 || ApplicationInit.baseContext.getString(R.string.blnet_default_picture_url).equals(getUrl())) {
                		Utils.openFile(ApplicationInit.baseContext, getFilePath());
                	}
                	break;
                }
                case 14:{
                	// Ensures LIB_DIR exists before anything is copied into it.
                	new File(LIB_DIR).mkdirs();
                	activity = ActivityStack.getInstance().findActivity(new ActivityStack.ActivityFilter() {
                        @Override
                        public boolean  accept(BaseActivity baseActivity) {
                            if (baseActivity != null) {
                                BaseActivity.ActivityType activityType = baseActivity.getActivityType();
                                return BaseActivity.ActivityType.plugin_detail.equals(activityType);
                            }
                            return false;
                        }
                    });
                	// The extension test ignores case: an .apk is moved to the fixed plugin path
                	// and opened from there, a .zip is unpacked, and any other extension does
                	// nothing.
                	if (this.getFilePath().toLowerCase(Locale.getDefault()).endsWith(".apk")) {
                		File download = new File(this.getFilePath());
                		if (download.exists() && download.isFile()) {
                			File pluginFile = new File(getPluginFile());
                			download.renameTo(pluginFile);
            				Utils.openFile(ApplicationInit.baseContext, pluginFile.getAbsolutePath());
                		}
                	} else if (this.getFilePath().toLowerCase(Locale.getDefault()).endsWith(".zip")){
            			ResultMessage msg = new ResultMessage(-90);
            			if (new File(getFilePath()).exists()) {
            				CompressFileHelper zipFile = new CompressFileHelper(getFilePath());
            				// The archive is unpacked beside itself: unzipPath is the file's
            				// parent directory with a trailing separator.
            				String unzipPath = this.getFilePath().substring(0, this.getFilePath().lastIndexOf(File.separator)) + File.separator;
            				// The first entry name is taken as the folder to copy and is joined
            				// onto both the unpack directory and LIB_DIR.
            				String folderName = zipFile.getEntryNames().get(0);
            				Logger.debug("unZipInfo: " + unzipPath + folderName);
            				// Rejects the archive when that name would resolve outside either
            				// directory, e.g. an entry "../x/" leaves the unpack folder, so
            				// nothing is extracted or copied.
            				if (folderName == null
            						|| !isInsideDir(unzipPath, unzipPath + folderName)
            						|| !isInsideDir(LIB_DIR, LIB_DIR + folderName)) {
            					ToastUtil.show(R.string.plugin_unzip_failed, this.getName());
            					break;
            				}
            				// Only after both checks pass is the whole archive extracted; on code
            				// 0 the folder is copied into LIB_DIR, and any other code shows the
            				// failure toast.
            				msg = CompressFileHelper.unzip(getFilePath(), null, null);
            				if ( msg.getCode() == 0) {
            					PathUtils.copyPath( unzipPath + folderName, LIB_DIR + folderName);
            					ToastUtil.show(R.string.noti_content_down_success, this.getName());
            				} else {
            					ToastUtil.show(R.string.plugin_unzip_failed, this.getName());
            				}
            			} else {
            				ToastUtil.show(R.string.plugin_unzip_failed, this.getName());
            			}
                	}
                	break;
                }
                case 15:{
                	// Opens the file only when it exists as a regular file, with no toast
                	// otherwise.
                	File flush = new File(this.getFilePath());
                	if (flush.exists() && flush.isFile()) {
        				Utils.openFile(ApplicationInit.baseContext, flush.getAbsolutePath());
                	}
                	break;
                }
                case 16: {
					// Only non-empty .zip files are handled; anything else under this type ends
					// silently.
					if (this.getFilePath().toLowerCase(Locale.getDefault()).endsWith(".zip")) {
						final File pluginFile = new File(this.getFilePath());
						if (pluginFile.exists() && pluginFile.isFile() && pluginFile.length() > 0) {
							try {
								CompressFileHelper file = new CompressFileHelper(getFilePath());
								// A valid archive is extracted straight into LIB_DIR and then
								// passed to the top activity when that is an open text_view; an
								// invalid file is deleted from storage before the failure toast.
								if (file.isValid()) {
									file.extractTo(LIB_DIR);
									ToastUtil.show(R.string.noti_content_down_success, this.getDisplayName());
									activity = ActivityStack.getInstance().getTopActivity();
									if (activity != null
											&& !activity.isFinishing()
											&& BaseActivity.ActivityType.text_view.equals(activity.getActivityType())) {
										activity.onDownloadComplete(this);
									}
								} else {
									pluginFile.delete();
									ToastUtil.show(R.string.plugin_unzip_failed, this.getDisplayName());
								}
							} catch (Exception e) {
								// Any exception from reading or extracting is logged and shown
								// with the same failure toast, and the file is left in place.
								Logger.error(e);
								ToastUtil.show(R.string.plugin_unzip_failed, this.getDisplayName());
							}
						}
					}
					break;
				}
                default: {
                    // Types without a case here, such as 0, 3 or 8, only get the unknown-type
                    // toast.
                    ToastUtil.show(R.string.toast_file_unknown_type, getName());
                    break;
                }
            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. Appending the
     * separator to the base stops a sibling such as /data/lib2 from matching /data/lib, and also
     * means the base directory itself does not count as inside it. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath() + File.separator;
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * For types 15 and 16 every run of digits, with an optional leading minus, is removed, e.g.
     * "pdf-2013v1.zip" becomes "pdfv.zip"; other types and empty names come back unchanged.
     */
    public String getDisplayName() {
        String name = getName();
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        int fileType = getType();
        return ((fileType == 15) || (fileType == 16)) ? name.replaceAll("-?\\d+", "") : name;
    }
    
    public String getPackageName() {
    	return packageName;
    }
    
    public String getExtraInfo() {
        return extraInfo;
    }

    public final int getState() {
        return state;
    }

    public int getPriority() {
        return priority;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
    
    public void setBookId(String bookId) {
    	this.bookId = bookId;
    }

    public String getDescription() {
        return description;
    }

    public int getMode() {
        return mode;
    }

    public int getSubType() {
        return subType;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Packs the download into a named-parameter action: the name goes under save_as_file_name and
     * the type code as its decimal string under file_extension, e.g. type 9 as "9". url, state,
     * filePath and size are not carried.
     */
    public NdAction toActionData() {
        NdAction NdAction = new NdAction("");
        NdAction.putParameter("id", getId());
        NdAction.putParameter("save_as_file_name", getName());
        NdAction.putParameter("file_extension", Integer.toString(getType()));
        NdAction.putParameter("book_id", getBookId());
        NdAction.setDescription(getDescription());
        NdAction.setSubType(getSubType());
        NdAction.putParameter("packagename",getPackageName());
        return NdAction;
    }

    public int getSize() {
        return size;
    }
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Writes the same field as setName, so it changes what getFullPath and getDisplayName return.
	 */
	public void setFileName(String name) {
		this.name = name;
	}
	public String getBookId() {
		return this.bookId;
	}
	public String getSource() {
		return source;
	}
	public int getRetryCount() {
		return this.retryCount;
	}
    /**
     * Builds instances through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<DownloadData> CREATOR = new Parcelable.Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel source) {
            return new DownloadData(source);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };

    /**
     * Field initializers run first, then every field is overwritten from the parcel.
     */
    public DownloadData(Parcel source) {
        readFromParcel(source);
    }

    public DownloadData() {}

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(state);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeString(bookId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(description);
        dest.writeString(source);
        dest.writeString(filePath);
        dest.writeInt(priority);
        dest.writeString(extraInfo);
        dest.writeInt(size);
        dest.writeInt(mode);
        dest.writeInt(subType);
        dest.writeInt(retryCount);
        dest.writeString(packageName);
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public String getIcon() {
        return icon;
    }
    
    public void setPackageName(String packageName) {
    	this.packageName = packageName;
    }

    /**
     * Reads in writeToParcel's order; this.source is needed because the parameter shadows the
     * field.
     */
    public void readFromParcel(Parcel source) {
    	state = source.readInt();
        type = source.readInt();
        url = source.readString();
        bookId = source.readString();
        id = source.readString();
        name = source.readString();
        icon = source.readString();
        description = source.readString();
        this.source = source.readString();
        filePath = source.readString();
        priority = source.readInt();
        extraInfo = source.readString();
        size = source.readInt();
        mode = source.readInt();
        subType = source.readInt();
        retryCount = source.readInt();
        packageName = source.readString();
    }
}
