/*
 * Holds what the SDK keeps for the app: its id and key, the SDK configuration, the server's init
 * parameters and the current player's role and zone.
 */
package com.talrevik.user.bean;

/**
 * 应用信息：应用id和key、SDK配置、服务端初始化参数以及游戏角色数据。
 */
public class AppInfo {
	private String appId;
	private String appKey;
	private SDKConfigBean config;
	private SDKInitBean initParams;
	/**
	 * Of the role fields only roleId has a getter in this class; role name, zone id, zone name and
	 * level can be set but not read back here.
	 */
	private String roleId;
	private String roleName;
	private String zoneId;
	private String zoneName;
	private String roleLevel;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public SDKConfigBean getConfig() {
		return config;
	}

	public void setConfig(SDKConfigBean config) {
		this.config = config;
	}

	public SDKInitBean getInitParams() {
		return initParams;
	}

	public void setInitParams(SDKInitBean initParams) {
		this.initParams = initParams;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
}
