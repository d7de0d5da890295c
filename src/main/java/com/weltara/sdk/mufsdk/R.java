package com.weltara.sdk.mufsdk;

public final class R {
	private R() {
	}
	
	public static final class layout {
		public static final int layout_dialog = 0x7f0a0025;
		
		private layout() {
		}
	}
	
	public static final class id {
		public static final int closelogview = 0x7f070088;
        public static final int deletefile = 0x7f070092;
		public static final int txtTitle = 0x7f0701e1;
		public static final int topLayout = 0x7f070165;
		public static final int contentLayout = 0x7f07008b;
		public static final int txtContent = 0x7f0701e0;
		public static final int bottomLayout = 0x7f07007d;
		
        private id() {
		}
	}
	
	public static final class string {
		public static final int place_holder = 0x7f0c0037;
		
		private string() {
		}
	}

}
