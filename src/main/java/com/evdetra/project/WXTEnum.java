/*
 * Pairs each option with a display note and a numeric code. One enum covers the group-contact
 * actions (group chat, adding members, selecting, forwarding), and the other covers the app
 * categories with codes 3 to 7.
 */
package com.evdetra.project;

/**
 * 枚举类型
 * 
 * 
 */
public class WXTEnum {

	/**
	 * 通讯录群聊，转发
	 */
	public enum GROUP_CONTACT_OPTION_PERSION {
		/**
		 * 群聊
		 */
		GROUPMSG("群聊", 1),
		/**
		 * 添加群成员
		 */
		GROUPUSEROPTION("添加群成员", 2),
		/**
		 * 选择
		 */
		OPTION_TYPE("option_type", 3),

		/**
		 * 转发
		 */
		GROUP_ZHUAN_FA("转发", 4);
		private String note;
		private int code;

		private GROUP_CONTACT_OPTION_PERSION(String note, int code) {
			this.note = note;
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * The enum constants are singletons, so setCode and setNote change the value for every
		 * user in the process.
		 */
		public void setCode(int code) {
			this.code = code;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

	}

	/**
	 * App分类
	 */
	public enum APP_SORT {

		/**
		 * 查询
		 */
		QUERY("查询", 3),
		/**
		 * 缴费
		 */
		PAYMENT("缴费", 4),
		/**
		 * 办理
		 */
		HANDLE("办理", 5),

		/**
		 * 看数
		 */
		LOOK_WATCHING("看数", 6),

		/**
		 * 管理
		 */
		MANAGER("管理", 7);







		private String note;
		private int code;
        APP_SORT(String note, int code){
        	this.note = note;
        	this.code = code;
        }
        /**
         * Returns a boxed Integer so toString can call toString on it.
         */
        public Integer getCode(){
        	return this.code;
        }
        public String getNote(){
        	return this.note;
        }
        /**
         * The category's text form is its code, not its name: QUERY prints as "3" and MANAGER as
         * "7".
         */
        public String toString(){
            return getCode().toString();
        }
	}
}
