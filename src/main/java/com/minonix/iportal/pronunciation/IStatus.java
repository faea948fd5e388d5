package com.minonix.iportal.pronunciation;

public interface IStatus {
     /**
      * Values are not in step order (STOPPED is 10), so compare by constant, not by size.
      */
     int STATUS_NONE = 2; // 初始状态
     int STATUS_READY = 3; // 引擎就绪

     int STATUS_STOPPED = 10; // 录音结束

     int STATUS_SPEAKING = 4; // 用户开始说话
     int STATUS_RECOGNITION = 5; // 开始识别
     int STATUS_FINISHED = 6; // 识别结束

    /**
     * Message code, kept apart from the status values.
     */
    int WHAT_MESSAGE_STATUS = 9001; // 自己增加的消息

    int STATUS_WAKEUP_SUCCESS = 7001; // 唤醒成功
    int STATUS_WAKEUP_EXIT = 7003; // 唤醒终止
    int STATUS_WAITING_READY = 8001; // 初始化没完成，等待ready后才能操作

}
