/*
 * Holds the detailed view of one app by extending the base Application record with icon, package,
 * preview, flag and paging fields. Gson fills the fields from the JSON keys given by
 * @SerializedName. newInstance(Application) lifts a base record into this type, while
 * newInstance(AppInfoVO) and deepClone copy one through Java serialization. setNewAppAttrs2App
 * writes a newer copy's listing fields onto an existing object with the same appId. The
 * serialization copy relies on Application and PreviewImage being Serializable.
 */
package com.evdetra.project.engine.model;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用详细信息
 */
public class AppInfoVO extends Application {
	/**
	 * msg and the three paging fields are strings that neither setNewAppAttrs2App nor
	 * newInstance(Application) copies; only deepClone carries them over.
	 */
	private String msg;
	private String curPage;
	private String pageSize;
	private String total;
	public String getApp_status() {
		return app_status;
	}
	public void setApp_status(String app_status) {
		this.app_status = app_status;
	}
	public String getAppForceUpdate() {
		return appForceUpdate;
	}
	public void setAppForceUpdate(String appForceUpdate) {
		this.appForceUpdate = appForceUpdate;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getCurPage() {
		return curPage;
	}
	public void setCurPage(String curPage) {
		this.curPage = curPage;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
	
    private String installIconUrl;
    /**
     * 菜单未选中图标
     */
    @SerializedName("list_icon_url")
    private String listIconUrl;
    /**
     * 菜单选中图标
     */
    @SerializedName("detail_icon_url")
    private String detailIconUrl;
    /**
     * 安装包大小
     */
    private String size = "";
    /**
     * 上线时间
     */
    @SerializedName("on_line_time")
    private String onlineTime;
    /**
     * 应用描述
     */
    private String content;
    /**
     * 安装包下载地址
     */
    @SerializedName("pkg_url")
    private String pkgUrl;
    /**
     * 更新包下载地址
     */
    private String upPkgUrl;
    /**
     * 默认预览图
     */
    private String imgUrl;
    /**
     * 预览图集合
     */
    @SerializedName("preview_imges")
    private List<PreviewImage> previewImges;
    /**
     * 是否更新
     */
    private Boolean isUpdate = false;
    /**
     * 是否安装
     */
    private Boolean isInstall = false;
    /**
     * 支持地市
     */
    @SerializedName("region_name")
    private String latnName;

    /**
     * Like msg, these two are skipped by setNewAppAttrs2App and newInstance(Application); their
     * accessors sit at the top of the class.
     */
    private String app_status;
    private String appForceUpdate;

    @Override
    public String toString() {
        // Prints this class's fields first, then appends Application.toString() after the closing
        // brace, giving output shaped like AppInfoVO{...}Application{...}.
        return "AppInfoVO{" +
        		"msg='" + msg + '\'' +
                ", curPage='" + curPage + '\'' +
                ", pageSize='" + pageSize + '\'' +
                ", total='" + total + '\'' +
                ", installIconUrl='" + installIconUrl + '\'' +
                ", listIconUrl='" + listIconUrl + '\'' +
                ", detailIconUrl='" + detailIconUrl + '\'' +
                ", size='" + size + '\'' +
                ", onlineTime='" + onlineTime + '\'' +
                ", content='" + content + '\'' +
                ", pkgUrl='" + pkgUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", previewImges=" + previewImges +
                ", isUpdate=" + isUpdate +
                ", isInstall=" + isInstall +
                ", upPkgUrl='" + upPkgUrl + '\'' +
                ", appForceUpdate='" + appForceUpdate + '\'' +
                ", latnName='" + latnName + '\'' +
                ", app_status='" + app_status + '\'' +
                '}' + super.toString();
    }

    public String getInstallIconUrl() {
        return installIconUrl;
    }

    public void setInstallIconUrl(String installIconUrl) {
        this.installIconUrl = installIconUrl;
    }

    public String getListIconUrl() {
        return listIconUrl;
    }

    public void setListIconUrl(String listIconUrl) {
        this.listIconUrl = listIconUrl;
    }

    public String getDetailIconUrl() {
        return detailIconUrl;
    }

    public void setDetailIconUrl(String detailIconUrl) {
        this.detailIconUrl = detailIconUrl;
    }

    /**
     * Returns "" rather than null until a value is set, because the field starts empty; Gson keeps
     * that start value when the key is missing, since the class has a no-argument constructor.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<PreviewImage> getPreviewImges() {
        return previewImges;
    }

    public void setPreviewImges(List<PreviewImage> previewImges) {
        this.previewImges = previewImges;
    }

    public Boolean getIsInstall() {
        return isInstall;
    }

    public void setIsInstall(Boolean isInstall) {
        this.isInstall = isInstall;
    }

    /**
     * isUpdate and isInstall start as false, so their getters return false, not null, until a
     * setter stores another value.
     */
    public Boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(Boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getLatnName() {
        return latnName;
    }

    public void setLatnName(String latnName) {
        this.latnName = latnName;
    }

    public String getUpPkgUrl() {
        return upPkgUrl;
    }

    public void setUpPkgUrl(String upPkgUrl) {
        this.upPkgUrl = upPkgUrl;
    }

    /**
     * Being Serializable lets a list of these survive deepClone along with the enclosing object.
     */
    public static class PreviewImage implements Serializable{
        private String img_url;

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        @Override
        public String toString() {
            return "PreviewImage{" +
                    "img_url='" + img_url + '\'' +
                    '}';
        }
    }

    /**
     * Copies newApp's listing fields onto app in place. Both arguments must be non-null, and
     * newApp's appId must be non-null and equal to app's, otherwise an IllegalArgumentException is
     * thrown; for example, newApp with appId "A1" against an app whose appId is null fails the
     * equals check. Fields not set here, such as isUpdate, isInstall, upPkgUrl, imgUrl and
     * app_status, keep app's values.
     */
    public static void setNewAppAttrs2App(AppInfoVO newApp, AppInfoVO app) {
        if (newApp == null || app == null) {
            throw new IllegalArgumentException("args is null...");
        }
        if (newApp.getAppId() == null || !newApp.getAppId().equals(app.getAppId())) {
            throw new IllegalArgumentException("args'appId is null or the appIds are not equals...");
        }
        app.setSortId(newApp.getSortId());
        app.setContent(newApp.getContent());
        app.setDetailIconUrl(newApp.getDetailIconUrl());
        app.setListIconUrl(newApp.getListIconUrl());
        app.setName(newApp.getName());
        app.setOnlineTime(newApp.getOnlineTime());
        app.setPkgUrl(newApp.getPkgUrl());
        final List<PreviewImage> previewImages = newApp.getPreviewImges();
        // A null list leaves app's current previews untouched. Otherwise app gets a new list
        // holding the same PreviewImage objects, so later adds or removals on newApp's list don't
        // reach app.
        if (previewImages != null) {
            app.setPreviewImges(new ArrayList<PreviewImage>() {
                {
                    addAll(previewImages);
                }
            });
        }
        app.setLatnName(newApp.getLatnName());
        app.setSize(newApp.getSize());
        app.setVersion(newApp.getVersion());
    }

    /**
     * Copies the shared base fields one by one. params is not copied, and this class's own fields
     * keep their start values, such as size "" and both flags false. Overloads are chosen by
     * static type, so an AppInfoVO held in an Application variable comes here rather than to the
     * deep-copy overload.
     */
    public static AppInfoVO newInstance(Application app) {
        AppInfoVO appInfoVO = new AppInfoVO();
        appInfoVO.setAppId(app.getAppId());
        appInfoVO.setAppPId(app.getAppPId());
        appInfoVO.setDownUrl(app.getDownUrl());
        appInfoVO.setFrequencyOfUse(app.getFrequencyOfUse());
        appInfoVO.setId(app.getId());
        appInfoVO.setInstallIcon(app.getInstallIcon());
        appInfoVO.setIsLocal(app.getIsLocal());
        appInfoVO.setIsOnLine(app.getIsOnLine());
        appInfoVO.setIsVirtual(app.getIsVirtual());
        appInfoVO.setName(app.getName());
        appInfoVO.setRuleCode(app.getRuleCode());
        appInfoVO.setRun(app.getRun());
        appInfoVO.setRunModel(app.getRunModel());
        appInfoVO.setSortId(app.getSortId());
        appInfoVO.setVersion(app.getVersion());
        return appInfoVO;
    }

    public static AppInfoVO newInstance(AppInfoVO app) {
        // Returns deepClone's result, so it returns null when serialization fails and throws
        // NullPointerException for a null app.
        return app.deepClone();
    }
    
    /**
	 * 深拷贝
	 */
	public AppInfoVO deepClone(){
		// Copies the whole object graph, including the inherited Application fields and the
		// preview images, by writing this object to an in-memory byte stream and reading it back,
		// so the copy's list and images are new objects. Any exception is printed and null is
		// returned, so callers must check for null.
		AppInfoVO vo = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			ByteArrayInputStream bis  = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream ois =  new ObjectInputStream(bis);
			// Reading back runs neither this class's nor Application's constructor or field
			// initializers, since both are Serializable; every value comes from the stream.
			vo = (AppInfoVO)ois.readObject();
			bis.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vo;
	}
}
