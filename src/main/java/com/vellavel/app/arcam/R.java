package com.vellavel.app.arcam;

public final class R {
	public static final class attr {
	}
	public static final class drawable {
		public static final int icon = 0x7f020000;
	}
	public static final class layout {
		public static final int main = 0x7f030000;
	}
	public static final class raw {
		public static final int camera_para = 0x7f040000;
		public static final int patt00 = 0x7f040001;
		public static final int patt07 = 0x7f040002;
		public static final int r2_mqo = 0x7f040003;
	}
	public static final class string {
		public static final int app_name = 0x7f050001;
		public static final int btn_cancel = 0x7f050003;
		public static final int hello = 0x7f050000;
		public static final int msg_fail_camera_create = 0x7f050002;
		public static final int msg_fail_modeldata_load = 0x7f050007;
		public static final int msg_fail_sdcard_access = 0x7f050006;
		public static final int msg_fail_sdcard_mount = 0x7f050005;
		public static final int msg_fail_view = 0x7f050004;
	}
}
