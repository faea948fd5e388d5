/*
 * Represents one chat message stored by ORMLite in table t_m_chat, with its direction (inOut),
 * delivery status and upload state. The content column carries a payload whose shape follows
 * contentType: typed getters and setters turn it to and from JSON through ReflectUtil, while the
 * mixed kind is parsed with Dom and kept in an in-memory cache. The attributes column holds a JSON
 * object string of extra key/value properties, and every IM getter and setter goes through
 * getImAttrbutes and setImAttrbutes, which reparse the whole string on each call. setContent is
 * the only method that empties the cache; the typed setters assign content directly and leave any
 * cached ChatMix in place. Equality and hashing use the id string alone.
 */
package com.minonix.iportal.db.msg;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.minonix.iportal.db.msg.content.ChatDocument;
import com.minonix.iportal.db.msg.content.ChatLink;
import com.minonix.iportal.db.msg.content.ChatMix;
import com.minonix.iportal.db.msg.content.ChatNews;
import com.minonix.iportal.db.msg.content.ChatPhoto;
import com.minonix.iportal.db.msg.content.ChatPosition;
import com.minonix.iportal.db.msg.content.ChatSound;
import com.minonix.iportal.db.msg.content.ChatVideo;
import com.minonix.iportal.util.HtmlUtil;
import com.minonix.iportal.util.ReflectUtil;
import com.minonix.iportal.util.SeuLogUtil;
import com.minonix.iportal.xml.Dom;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName="t_m_chat")
@NBSInstrumented
public class Chat implements Serializable {

    /*begin: MessageType字段取值定义   */
    /** 0 系统消息(含提醒,广播,系统...) */
    public static final int MESSAGETYPE_SYSTEM = 0;
    /** 1 普通消息(含个人 组,群...) */
    public static final int MESSAGETYPE_NORMAL = 1;
    /** 3 三方跳转链接 */
    public static final int MESSAGETYPE_EXTURL = 3;
    /*end: MessageType字段取值定义   */

    /*begin: ContentType字段取值定义   */
    /** 0 文本消息/ 灰色文本 (文本转链接,表情转图片) */
    public static final int CONTENT_TYPE_PLAIN_TEXT = 0;
    /** 1 图片 (大图/小图/原图) */
    public static final int CONTENT_TYPE_PHOTO = 1;
    /** 2 长文本 */
    public static final int CONTENT_TYPE_LONG_TEXT = 2;
    /** 3 富文本 */
    public static final int CONTENT_TYPE_RICH_TEXT = 3;
    /** 4 声音 */
    public static final int CONTENT_TYPE_SOUND = 4;
   /** 7 系统消息 */
    public static final int CONTENT_TYPE_SYSTEM = 7;

    /** 10 IM_图片(同CONTENT_TYPE_PHOTO,用于存储富文本内的图片...)*/
    public static final int CONTENT_TYPE_IM_PHOTO = 10;
    /** 11 IM_声音(同CONTENT_TYPE_SOUND,用于存储富文本内的语音...)*/
    public static final int CONTENT_TYPE_IM_SOUND = 11;
    /** 12 IM_文件 */
    public static final int CONTENT_TYPE_IM_FILE = 12;
    /** 13 IM_位置 */
    public static final int CONTENT_TYPE_IM_POSITION = 13;
    /** 14 IM_链接 */
    public static final int CONTENT_TYPE_IM_LINK = 14;
    /** 15 IM_视频 */
    public static final int CONTENT_TYPE_IM_VIDEO = 15;
    /** 16 IM_咨讯推送 */
    public static final int CONTENT_TYPE_IM_NEWS = 16;
    /** 20 IM_混合推送 */
    public static final int CONTENT_TYPE_IM_MIX = 20;
   /*end: ContentType字段取值定义   */

   /*begin: uploadState字段取值定义   */
   /**  0 失败 */
   public static final int UPLOAD_FAILURE = 0;
   /**  1 成功 */
   public static final int UPLOAD_SUCCESS = 1;
   /*end: uploadState字段取值定义   */

   /*begin: InOut字段取值定义   */
   /** 0  接收 */
   public static final int IN = 0;
   /** 1  发送 */
   public static final int OUT = 1;
   /*end: InOut字段取值定义   */

   /*begin: DeliverStatus字段取值定义   */
   /** 1 发送中 */
   public static final int SENDING = 1;
   /** 2 已接收*/
   public static final int SENT = 2;
   /** 3 发送失败*/
   public static final int SEND_FAIL = 3;
   /** 4 已达*/
   public static final int RECEIVED = 4;
   /*end: DeliverStatus字段取值定义   */

   /*begin: 其他辅助取值定义   */
   /** 名称未找到原因失败 */
   public static final int FAIL_NOT_FOUND = 7;
   /** 发送中失败 */
   public static final int FAIL_SENDING = 5;
   /** 发送被拒绝(用户已被拉黑/用户非好友...)失败 */
   public static final int FAIL_SENDING_REFUSED = 6;
   /**是否读取标记为已读*/
   public static final String IMREADTYPE_1= "1";
   /**是否读取标记为未读*/
	public static final String IMREADTYPE_0= "0";
   /**表示未读提醒是否在标题栏上显示的标记*/
    public static final String IMUNREADSTYLE= "app";
   /**IM好友验证类型  sys_myProp：系统内部属性，不需要进行页面显示   friend：好友验证 群：group*/
   public static final String IMSYSSUBTYPE_FRIENDVERIFY= "im_friendVerify";
   /**验证信息：agree 表示同意验证，disagree 表示拒绝验证，apply 表示申请验证，需要点击后，由对方点击确定，即可验证*/
   public static final String IMFRIENDVERIFYCOMMAND_AGREE= "agree";
	/**验证信息：* agree 表示同意验证，disagree 表示拒绝验证，apply 表示申请验证，需要点击后，由对方点击确定，即可验证*/
	public static final String IMFRIENDVERIFYCOMMAND_DISAGREE= "disagree";
	/**验证信息：* agree 表示同意验证，disagree 表示拒绝验证，apply 表示申请验证，需要点击后，由对方点击确定，即可验证*/
	public static final String IMFRIENDVERIFYCOMMAND_APPLY= "apply";

	/**未操作*/
	public static final String IMFRIENDVERIFYSTATE_UNDO= "0";
	/**已同意*/
	public static final String IMFRIENDVERIFYSTATE_AGREE= "1";
	/**已拒绝*/
	public static final String IMFRIENDVERIFYSTATE_DISAGREE= "2";
	public final static String IMSYSSUBTYPE_UCPRECASLL = "ucp_recall";

   private static final long serialVersionUID = 1L;

   /**
    * No-argument constructor, which ORMLite needs in order to build instances when reading rows.
    */
   public Chat() {

    }
    /** 本地Id */
    @DatabaseField(id = true)
    private String id;
    /** 与信息关联的助手(人/组织机构/组/群) 的 ID*/
    @DatabaseField
    private String chatterId;
    /** 与信息关联的助手(人/组织机构/组/群) 的 Name*/
    @DatabaseField
    private String chatterName;
    /** 我的ID */
    @DatabaseField
    private String myId;
    /** 消息类型 0:系统, 1: 普通消息, 3: 三方跳转链接 */
    @DatabaseField
    private int messageType;
    /** 内容类型，取值见 CONTENT_TYPE_* */
    @DatabaseField
    private int contentType;
    /** 内容详细信息(可以是文本，也可以是文件) */
    @DatabaseField
    private String content;
    /** 进出 0引入 1送出 */
    @DatabaseField
    private int inOut;
    /** time stamp 时间戳 */
    @DatabaseField
    private long timeStamp = 0;
    /** 版本号 */
    @DatabaseField
    private String version = "";
    /** 业务类型码*/
    @DatabaseField
    private int businessType;
    /** 业务类型名称*/
    @DatabaseField
    private String businessTypeName;
    /**业务是否已处理*/
    @DatabaseField
    private boolean isDeal= false;


   /**父messageId－－撤销消息时的ID*/
    @DatabaseField
    private String preMessageId;
   /**扩展属性字符串串容器*/
    @DatabaseField
    private String attributes;

    /** 发送状态，取值见 SENDING/SENT/SEND_FAIL/RECEIVED */
    @DatabaseField
    private int deliverStatus;
    /** 0x00 :没上传或失败 0x01 :上传成功 */
    @DatabaseField
    private int uploadState;
    
    //内存缓存，不存入数据库
    private Map<String, Object> caches;
    
    /**
     * Creates the map lazily on first write, so a message that never caches a parse carries no
     * map.
     */
    private void putCache(String key,Object object){
    	if(caches == null) caches = new HashMap<String, Object>();
    	caches.put(key, object);
    }
    
    /**
     * Returns null both when nothing is cached under the key and when the map was never created;
     * callers treat null as a miss.
     */
    private Object getCache(String key){
    	if(caches == null) return null;
    	return caches.get(key);
    }
    /**
     * Empties the map but keeps it allocated; before the first putCache it does nothing.
     */
    private void clear() {
    	if(caches == null) return ;
    	caches.clear();
	}


	/* Getter Setter 方法定义 */
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getChatterId() {
        return chatterId;
    }

    public void setChatterId(String chatterId) {
        this.chatterId = chatterId;
    }
    public String getChatterName() {
    	return chatterName;
    }

    public void setChatterName(String chatterName) {
        this.chatterName = chatterName;
    }
    public String getMyId() {
        return myId;
    }
    public void setMyId(String myId) {
        this.myId = myId;
    }
    public int getMessageType() {
        return messageType;
    }
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
    public int getContentType() {
        return contentType;
    }
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
        // Drops any cached parse of the old text so the next getChatMix reads the new content.
        clear();
    }
    public int getInOut() {
        return inOut;
    }
    public void setInOut(int inOut) {
        this.inOut = inOut;
    }
    public long getTimeStamp() {
        return timeStamp;
    }
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public int getDeliverStatus() {
        return deliverStatus;
    }
    public void setDeliverStatus(int deliverStatus) {
        this.deliverStatus = deliverStatus;
    }

    public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	public String getBusinessTypeName() {
		return businessTypeName;
	}

	public void setBusinessTypeName(String businessTypeName) {
		this.businessTypeName = businessTypeName;
	}

	public boolean isDeal() {
		return isDeal;
	}

	public void setDeal(boolean isDeal) {

		this.isDeal = isDeal;
	}

	public String getPreMessageId() {
		return preMessageId;
	}

	public void setPreMessageId(String preMessageId) {
		this.preMessageId = preMessageId;
	}

	public String getAttributes() {
		return attributes;
	}

	/**
	 * Replaces the whole JSON string, whereas setImAttrbutes merges a single key into the existing
	 * one.
	 */
	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}


/*IM Properties*/
public String getImReadtype() {
	// A missing key yields "0", the same value as IMREADTYPE_0, so a message with no read flag
	// reads as unread.
	return getImAttrbutes("im_readType","0");
}
	public void setImReadtype(String readtype_1) {

		setImAttrbutes("im_readType",readtype_1);

	}

	public void setImUnReadStyle(String app) {

		setImAttrbutes("im_unReadStyle",app);

	}
public String getImLinkUrl() {
	String value=getImAttrbutes("im_linkUrl","");
	return value;
}
public  void setImLinkUrl(String url) {
	setImAttrbutes("im_linkUrl", url);
}




/*IM系统属性*/
	public String getImSysSubtype(){
		// Null attributes or an absent key give "" rather than null, through the one-argument
		// getImAttrbutes.
		String subType = getImAttrbutes("im_sys_subType");
		return subType;

	}
	public String  getImFriendVerifyCommand(){
		String verifyCommand= getImAttrbutes("im_friendVerify_command");
		return verifyCommand;

	}

	/**接受方设置**/
public  String getImFriendVerifyState() {
	// Defaults to "0", equal to IMFRIENDVERIFYSTATE_UNDO, until setImFriendVerifyState stores
	// another state.
	String state= getImAttrbutes("sys_myProp_friendVerify_status","0");

	return state;
}
public void setImFriendVerifyState(String state_1) {
	setImAttrbutes("sys_myProp_friendVerify_status",state_1);
}
public String getImFromUserId(){
	String userId= getImAttrbutes("im_friendVerify_fromUserId");
	return userId;

}

	public String getImFromUserName(){

	return getImAttrbutes("im_friendVerify_fromUserName");

}
public String getImMyReason(){

	return getImAttrbutes("im_friendVerify_myReason");

}
public String getImNoteName(){

	return getImAttrbutes("im_friendVerify_noteName");

}
	public String getImCategoryId() {

	return getImAttrbutes("im_friendVerify_categoryId");

}
/*IM文件等其他类型属性*/

	public String getImSpeakerId(){
	return getImAttrbutes("sys_groupMsg_speakerId");

}

	public String getImSpeakerName() {

		return getImAttrbutes("sys_groupMsg_speakerName");

}
	public void setImSpeakerId(String str) {
		setImAttrbutes("sys_groupMsg_speakerId",str);
}
public void setImSpeakerName(String str) {
		setImAttrbutes("sys_groupMsg_speakerName",str);
}
	public void setImAt(String str) {
		setImAttrbutes("im_at",str);
}

	/*其他属性*/
	public String getImUnReadStyle() {
		return getImAttrbutes("im_unReadStyle");

	}
	public int getImMute(){
		String value= getImAttrbutes("im_mute","0");
		// Integer.parseInt on the stored string: a stored "1" gives 1, an absent key gives 0, and
		// non-numeric text throws NumberFormatException.
		return Integer.parseInt(value);

	}
	//查看文件详情
	public String getImFileId(){

		String fileId=getImAttrbutes("sys_file_id","");
		return fileId;

	}
	public String getImFileResId(){
		String resId=getImAttrbutes("sys_file_resid","");
		return resId;
	}


	public String getSummary(){
		return getImAttrbutes("im_summary","");
	}
public   String getImAttrbutes(String key){
	// Uses "" as the fallback, so callers never receive null for a missing key.
	return getImAttrbutes(key,"");
}

/**
 * @param key----属性名
 * @param valueWhenKeyUnexist----当key不存在返回的字符串
 * @return
 */
	public   String getImAttrbutes(String key,String valueWhenKeyUnexist){
	/*避免 get时候为空指针*/
	String result=valueWhenKeyUnexist;
	// With no attributes at all, the fallback is returned without parsing.
	if (attributes == null) {
		return result;
	}
	try {
		// An empty string is not valid JSON: the JSONException is logged and the fallback, already
		// in result, is returned.
		JSONObject addAttr = new JSONObject(attributes);
			if (addAttr.has(key)) {
				// toString turns any stored JSON value into text, so a number 1 comes back as "1"
				// and a JSON null as "null".
				result = addAttr.get(key).toString();
			} else {
				result = valueWhenKeyUnexist;
			}


	} catch (JSONException e) {
		e.printStackTrace();
		SeuLogUtil.error(e);
	}


	return result;
	}
	public   void setImAttrbutes(String key,String value){
	try {
		JSONObject addAttr = null;
		// Null or empty attributes start a fresh object, so the first key written creates the JSON
		// string.
		if (attributes != null&& attributes.length() > 0) {
			addAttr = new JSONObject(attributes);
		} else {
			addAttr = new JSONObject();
		}
		// org.json removes the key when value is null, so setting null makes later reads fall back
		// to their defaults.
		addAttr.put(key, value);
		// addAttr is non-null in both branches above, so the instrumentation's toString is the
		// branch that produces the stored string.
		attributes= ((addAttr instanceof JSONObject)?NBSJSONObjectInstrumentation.toString(addAttr):addAttr.toString());

	} catch (JSONException e) {
		// If the existing attributes fail to parse, the error is logged and attributes keeps its
		// old text without the new key.
		e.printStackTrace();
		SeuLogUtil.error(e);
	}


	}


/***********************************消息内容************/
    /*begin: 类型1,图片(大图/小图/原图)*/
    public ChatPhoto getChatPhoto() {
        // Deserializes content on every call and caches nothing, so edits to the returned object
        // reach the column only through setChatPhoto.
        return ReflectUtil.fromJsonString(content,
                ChatPhoto.class);
    }

    public void setChatPhoto(ChatPhoto chatPhoto) {

        content = ReflectUtil.toJsonString(chatPhoto);
    }
    /*end:  类型1,图片(大图/小图/原图)*/
    /*begin: 类型14,链接*/
    public ChatLink getChatLink() {
        return ReflectUtil.fromJsonString(content,
                ChatLink.class);
    }

    public void setChatLink(Context context, String content) {
        // Pulls a link out of the given HTML text with HtmlUtil and stores it as JSON; the
        // parameter shadows the field, hence this.content below.
        ChatLink chatLink = new HtmlUtil(content).grabLink();

        this.content = ReflectUtil.toJsonString(chatLink);
    }
    public void setChatLink(ChatLink chatLink) {
        content = ReflectUtil.toJsonString(chatLink);
    }
    /*end:  类型14,链接*/
    /*begin: 类型4,声音*/
    public ChatSound getChatSound() {

        return ReflectUtil.fromJsonString(content,
                ChatSound.class);
    }

    public void setChatSound(ChatSound chatSound) {
        content = ReflectUtil.toJsonString(chatSound);
    }
    /*end:  类型4,声音*/

    /*begin: 类型12,文件*/
    public ChatDocument getChatDocument() {
        return ReflectUtil.fromJsonString(content,
                ChatDocument.class);
    }

    public void setChatDocument(ChatDocument chatDocument) {
        content = ReflectUtil.toJsonString(chatDocument);
    }
    /*end: 类型12,文件*/
    /*begin: 类型16,咨询推送*/
    public ChatNews getChatNews() {
        return ReflectUtil.fromJsonString(content,
                ChatNews.class);
    }

    public void setChatNews(ChatNews content) {

        // The parameter is named content and shadows the field, so this.content is needed to reach
        // the column.
        this.content = ReflectUtil.toJsonString(content);
    }
    /*end: 类型16,咨询推送*/

    /*begin: 类型20,混合多块消息集合推送*/
    /**
     * 用DOM解析content，结果缓存在内存中
     * */
    public ChatMix getChatMix() {
    	
    	// The cache key is the literal "getChatMix"; a hit returns the same ChatMix instance to
    	// every caller.
    	ChatMix chatMix=(ChatMix)getCache("getChatMix");
    	if(chatMix!=null)
    		return chatMix;
    	
    	// This content kind is parsed with Dom.domParser instead of ReflectUtil's JSON, unlike the
    	// other content kinds.
    	chatMix=new Dom().domParser(content);
    	// A null parse result is stored too, but getCache then returns null, so the next call
    	// parses again.
    	putCache("getChatMix", chatMix);
    	return chatMix;
    }

    public void setChatMix(ChatMix chatMix) {

    }
    /*end: 类型20,混合多块消息集合推送*/

    /*begin: IM专用-位置（类型：13）*/
    public ChatPosition getChatPosition() {
        return ReflectUtil.fromJsonString(content,
                ChatPosition.class);
    }

    public void setChatPosition(ChatPosition chatPosition) {
        content = ReflectUtil.toJsonString(chatPosition);
    }
    /*end: IM专用-位置（类型：13）*/

    /*begin: IM专用-视频（类型：15）*/
    public ChatVideo getChatVideo() {
        return ReflectUtil.fromJsonString(content,ChatVideo.class);
    }

    public void setChatVideo(ChatVideo chatVideo) {

        content = ReflectUtil.toJsonString(chatVideo);
    }
    /*end: IM专用-视频（类型：15）*/

	@Override
	public boolean equals(Object o) {
		// Compares ids alone, matching hashCode. getId().equals is called on the other object, so
		// its id must be non-null; a null id here against a non-null one there gives false.
		if(!(o instanceof Chat))
			return false;

		return (((Chat) o).getId().equals(id));
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, so unsaved messages without an id share one bucket.
		return id == null ? 0 : id.hashCode();
	}
}
