/*
 * Helps a chat screen send messages, react to taps on messages, and open the pickers and viewers
 * it needs. Sending builds a message, shows it through the listener and stores it with
 * ImDbManager, then sends it through ImApi. Image and file messages are first uploaded through
 * HttpApi, and images of 1 MB or more are compressed before upload. Taps resend failed messages,
 * play voice with an animated background, and open or download files or browse images. Fields keep
 * state between calls: the camera output path, the voice message being played and the view showing
 * its animation.
 */
package com.zenronix.easeim.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.zenronix.easeim.ImConstant;
import com.zenronix.easeim.R;
import com.zenronix.easeim.api.HttpApi;
import com.zenronix.easeim.api.ImApi;
import com.zenronix.easeim.api.ImApplication;
import com.zenronix.easeim.db.ImDbManager;
import com.zenronix.easeim.entity.ImEnums;
import com.zenronix.easeim.entity.ImEnums.ChatType;
import com.zenronix.easeim.entity.ImEnums.FileStatus;
import com.zenronix.easeim.entity.ImEnums.Type;
import com.zenronix.easeim.entity.ImMessage;
import com.zenronix.easeim.entity.Recorder;
import com.zenronix.easeim.listener.ImChatHelperListener;
import com.zenronix.easeim.manager.MediaManager;
import com.zenronix.easeim.ui.BrowseImgActivity;
import com.zenronix.easeim.ui.ChatActivity;
import com.zenronix.easeim.ui.RoamActivity;
import com.zenronix.easeim.util.CacheUtil;
import com.zenronix.easeim.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 聊天界面相关方法
 */

public class ImChatHelper {
    private Context mContext;
    /**
     * Path of the compressed copy made for the image being prepared; reset to "" at the start of
     * each attachment upload, so an image that was not compressed leaves it empty.
     */
    private String tempPath = "";
    /**
     * Absolute file path picked by goCamera for the camera to write into; getCameraPath hands it
     * out only while that file exists.
     */
    private String cameraPath;
    /**
     * Last message passed to playVoice, returned by getImMessage; it stays null until a voice
     * message is played.
     */
    private ImMessage currentMessage; // 语音对象
    /**
     * View whose background shows the playback animation; playVoice replaces it, and the
     * completion callback resets it to a static frame and sets it to null.
     */
    private View viewAnim; // 语音动画对象
    /**
     * Mode values for onVoiceClick and onFileClick: CHAT_MODE acts on the message's status, while
     * ROAM_MODE only plays or opens.
     */
    public static final int CHAT_MODE = 0;
    public static final int ROAM_MODE = 1;

    /**
     * Gets refreshSingleItem when a row already in the list changes, and refreshMsgList_ when a
     * new message is added.
     */
    private ImChatHelperListener imChatHelperListener;



    public ImChatHelper(Context context, ImChatHelperListener listener) {
        this.mContext = context;
        this.imChatHelperListener = listener;
    }

    /**
     * 发送消息的处理
     *
     * @param type                消息类型
     * @param msgContentOrLatitude 消息内容或者纬度
     * @param recorder            语音对象
     */
    public void dealSendMsg(Type type, String msgContentOrLatitude, Recorder recorder) {
        // ImDealMsgHelper builds the message from the type, the content and the recorder, and the
        // shared send path then shows, stores and sends it.
        ImMessage msg = ImDealMsgHelper.dealSendMsg(type, msgContentOrLatitude, recorder, imChatHelperListener);
        setSendMessage(msg);
    }

    /**
     * Shared by new sends and all resends: a resend redraws its existing row, and a new message is
     * appended. Image and file messages whose file status is already DOWN skip the upload, because
     * their file URL is already set. Every other type goes straight to storage and sending.
     */
    private void setSendMessage(final ImMessage imMessage) {
        if (imMessage.isReSend()) {
            imChatHelperListener.refreshSingleItem(imMessage);
        } else {
            imChatHelperListener.refreshMsgList_(imMessage);
        }

        if (imMessage.getMsgType() == ImEnums.Type.IMAGE || imMessage.getMsgType() ==
                ImEnums.Type.FILE) {
            String path = imMessage.getMsgContent();
            if(imMessage.getFileStatus()==FileStatus.DOWN){
                sendMessageAndAddDb(imMessage);
            }else{
                // 图片大于1M的进行压缩
                tempPath = "";
                // Only images are compressed, and only at 1,048,576 bytes or more: a
                // 1,500,000-byte photo is uploaded from the compressed copy, while an 800,000-byte
                // photo or any file is uploaded as is.
                if (imMessage.getMsgType() == ImEnums.Type.IMAGE && FileUtil.getFileSize_b(path) >= (1024 * 1024)) {
                    try {
                        tempPath = FileUtil.convertToBitmap(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If compression threw, tempPath is still "", and that value becomes the upload
                    // path.
                    path = tempPath;
                }
                // This message's own temp file: a later send changes the field while this upload
                // is in flight.
                final String sentTempPath = tempPath;
                // The message is stored and sent only once the upload succeeds, so the receiving
                // side always gets a file URL and never a local path.
                HttpApi.uploadFile(path, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            // The reply must be a JSON object with a RES_DATA array. Each entry's
                            // ANNEX_URL overwrites the last, so the final entry wins, and an empty
                            // array leaves the file URL unchanged.
                            JSONArray jArray = new JSONObject(t).getJSONArray("RES_DATA");
                            for (int i = 0; i < jArray.length(); i++) {
                                String ANNEX_URL = jArray.getJSONObject(i).getString
                                        ("ANNEX_URL");
                                imMessage.setFileUrl(ANNEX_URL);
                            }
                            // File status DOWN records that the upload is done, so a resend after
                            // a failed send goes past the upload branch and does not upload again.
                            imMessage.setMsgStatus(ImEnums.Status.INPROGRESS);
                            // 文件更新为上传完成
                            imMessage.setFileStatus(ImEnums.FileStatus.DOWN);
                            imChatHelperListener.refreshSingleItem(imMessage);
                            sendMessageAndAddDb(imMessage);
                            // 删除临时压缩文件
                            if (!TextUtils.isEmpty(sentTempPath)) {
                                FileUtil.deleteFile(new File(sentTempPath));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Not the expected reply: the upload counts as failed.
                            onFailure(-1, t);
                        }
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        int rate = (int) (current * 100 / count);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Marks both the message and its file as failed, in memory and in the
                        // database, so the next tap on it takes the resend branch.
                        imMessage.setMsgStatus(ImEnums.Status.FAIL);
                        // 文件更新为上传失败
                        imMessage.setFileStatus(FileStatus.FAIL);
                        ImDbManager.updateMsgStatus(imMessage.getMsgId(), ImEnums.Status.FAIL);
                        ImDbManager.updateFileStatus(imMessage.getMsgId(), FileStatus.FAIL);
                        // 刷新界面
                        imChatHelperListener.refreshSingleItem(imMessage);
                        // A new message is stored only by sendMessageAndAddDb, which a failed
                        // upload never reaches. Its row is therefore inserted here, carrying the
                        // FAIL status, and it becomes the conversation's latest message.
                        if (!imMessage.isReSend()) {
                            ImDbManager.addNewMsg(imMessage);
                            ImDbManager.updateConversationLatestMsg(imMessage);
                        }
                        // 删除临时压缩文件
                        if (!TextUtils.isEmpty(sentTempPath)) {
                            FileUtil.deleteFile(new File(sentTempPath));
                        }
                    }
                });
            }
        } else {
            sendMessageAndAddDb(imMessage);
        }
    }

    private void sendMessageAndAddDb(ImMessage imMessage) {
        // Resends update the existing row; new messages insert a row and become the conversation's
        // latest message. Stored before the send, so the receipt finds the row it marks sent.
        if (imMessage.isReSend()) {
            ImDbManager.updateMsgStatus(imMessage.getMsgId(), imMessage.getMsgStatus());
            ImDbManager.updateFileStatus(imMessage.getMsgId(), FileStatus.DOWN);
        } else {
            ImDbManager.addNewMsg(imMessage);
            ImDbManager.updateConversationLatestMsg(imMessage);
        }
        ImApi.getInstance().sendChatMsg(imMessage);
    }

    /**
     * Redraws the row and sends, with no database write, unlike sendMessageAndAddDb.
     */
    private void onlySendMessage(ImMessage imMessage) {
        imChatHelperListener.refreshSingleItem(imMessage);
        ImApi.getInstance().sendChatMsg(imMessage);
    }

    /**
     * 点击事件处理  ---------- 文本消息
     *
     * @param context     上下文（activity）
     * @param textMessage 点击的文本消息对象
     */
    public void onTextClick(Context context, ImMessage textMessage) {
        // Only a failed text reacts: it is flagged as a resend and set in progress, so
        // setSendMessage redraws its row rather than adding a new one.
        switch (textMessage.getMsgStatus()) {
            case FAIL:// 文本重新发送
                textMessage.setReSend(true);
                textMessage.setMsgStatus(ImEnums.Status.INPROGRESS);
                setSendMessage(textMessage);
                break;
            default:
                break;
        }
    }


    /**
     * Returns the message given to the last playVoice call, even one that could not play because
     * it had no local path.
     */
    public ImMessage getImMessage() {
        return currentMessage;
    }

    /**
     * Same as the three-argument form with CHAT_MODE.
     */
    public void onVoiceClick(View v, final ImMessage imMessage) {
        onVoiceClick(v, imMessage, CHAT_MODE);
    }

    /**
     * 点击事件处理 ---------- 语音消息
     *
     * @param v           点击的view
     * @param voiceMessage 点击的语音消息对象
     */
    public void onVoiceClick(View v, final ImMessage voiceMessage, int mode) {
        // In chat mode a SUCCESS message plays, a FAIL message is resent, and a CREATE message
        // toggles playback. In roaming mode it plays whatever its status.
        if (mode == CHAT_MODE) {
            switch (voiceMessage.getMsgStatus()) {
                case SUCCESS: // 播放语音
                    playVoice(v, voiceMessage);
                    break;
                case FAIL: // 语音重新发送
                    voiceMessage.setReSend(true);
                    voiceMessage.setMsgStatus(ImEnums.Status.INPROGRESS);
                    setSendMessage(voiceMessage);
                    break;
                case CREATE:// 正在播放则停止，否则播放
                    // MediaManager.isPlaying reports on any playing sound, not just this message,
                    // so tapping a CREATE message while another voice plays stops that one.
                    if (MediaManager.isPlaying()) {
                        stopVoice(voiceMessage);
                    } else {
                        playVoice(v, voiceMessage);
                    }
                    break;
                default:
                    break;
            }
        } else if (mode == ROAM_MODE) {
            playVoice(v, voiceMessage);
        }
    }


    /**
     * Releases the player and puts the static frame back on the animating view: v_anim3 for sent
     * messages, v_anim3_right for received ones. The view used is the one set by the last
     * playVoice.
     */
    public void stopVoice(ImMessage imMessage) {
        if (imMessage != null) {
            MediaManager.release();
            if (imMessage.isMsgSender()) {
                viewAnim.setBackgroundResource(R.drawable.v_anim3);
            } else {
                viewAnim.setBackgroundResource(R.drawable.v_anim3_right);
            }
        }
    }

    /**
     * 点击事件处理 ---------- 图片消息
     *
     * @param context   上下文（activity）
     * @param imMessage 点击的图片消息对象
     */
    public void onPhotoClick(Context context, ImMessage imMessage) {
        // SUCCESS and CREATE both open the large-image viewer, and FAIL re-enters the send path as
        // a resend.
        switch (imMessage.getMsgStatus()) {
            case SUCCESS:
                browseImg(context, imMessage);
                break;
            case FAIL: // 重新发送图片
                imMessage.setReSend(true);
                imMessage.setMsgStatus(ImEnums.Status.INPROGRESS);
                setSendMessage(imMessage);
                break;
            case CREATE: // 进入大图预览界面
                browseImg(context, imMessage);
                break;
            default:
                break;
        }
    }


    /**
     * 点击事件处理 ---------- 文件消息
     *
     * @param context 上下文（activity）
     * @param fileMessage 点击的文件消息对象
     */
    public void onFileClick(Context context, ImMessage fileMessage) {
        onFileClick(context, fileMessage, CHAT_MODE);
    }

    /**
     * 点击事件处理 ---------- 文件消息
     *
     * @param context 上下文（activity）
     * @param fileMessage 点击的文件消息对象
     * @param mode 聊天模式（CHAT_MODE）或漫游模式（ROAM_MODE）
     */
    public void onFileClick(Context context, ImMessage fileMessage, int mode) {
        if (mode == CHAT_MODE) {
            // Chat mode branches on the file status, not the message status. UNDOWN downloads,
            // DOWN opens or resends, and FAIL retries.
            switch (fileMessage.getFileStatus()) {
                case UNDOWN: // 下载文件
                    downloadFile(context, fileMessage);
                    break;
                case DOWN: // 直接打开文件
                    String fileLocalPath = fileMessage.getMsgContent();
                    // For the sender, DOWN means the upload finished. If only the send failed,
                    // setSendMessage sees DOWN and resends without uploading again.
                    if (fileMessage.isMsgSender()) {
                        if (fileMessage.getMsgStatus() == ImEnums.Status.FAIL) {
                            // 文件消息为发送方，且发送失败，重发消息
                            fileMessage.setReSend(true);
                            fileMessage.setMsgStatus(ImEnums.Status.INPROGRESS);
                            setSendMessage(fileMessage);
                        } else if (fileMessage.getMsgStatus() == ImEnums.Status.SUCCESS) {
                            // 文件消息为发送方,发送成功情况下，如果文件本地路径为空，则不处理；否则，打开
                            if(!TextUtils.isEmpty(fileLocalPath)){
                                FileUtil.openFile(context, fileLocalPath);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(fileLocalPath)) {
                            FileUtil.openFile(context, fileLocalPath);
                        }
                    }
                    break;
                // The file status is set to ING before routing. For the sender, setSendMessage
                // then no longer sees DOWN and uploads the file again, while a receiver downloads
                // again.
                case FAIL: // 失败时，发送方重新发送，接收方重新下载
                    fileMessage.setReSend(true);
                    fileMessage.setMsgStatus(ImEnums.Status.INPROGRESS);
                    fileMessage.setFileStatus(FileStatus.ING);
                    if (fileMessage.isMsgSender()) {
                        // 文件消息为发送方,失败情况下
                        setSendMessage(fileMessage);
                    } else {
                        downloadFile(context, fileMessage);
                    }
                    break;
                default:
                    break;
            }
        } else if (mode == ROAM_MODE) {
            // Roaming messages are looked up in the cache by file name: an existing copy opens,
            // otherwise it is downloaded. A null path means the name points outside the cache
            // directory, and nothing happens.
            String fileLocalPath = getCacheFilePath(fileMessage.getFileName());
            if (fileLocalPath == null) {
                return;
            }
            File file = new File(fileLocalPath);
            if (file.exists()) {
                if (!TextUtils.isEmpty(fileLocalPath)) {
                    FileUtil.openFile(context, fileLocalPath);
                }
            } else {
                downloadFile(context, fileMessage);
            }
        }
    }

    private void downloadFile(final Context context, final ImMessage fileMessage) {
        // The full URL joins the download host prefix and the message's relative file URL. The
        // guard below requires a file name and a message id before any state changes.
        final String fileUrl = ImConstant.getDownload_ip() + fileMessage.getFileUrl();
        final String fileName = fileMessage.getFileName();
        final String msgId = fileMessage.getMsgId();
        if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty
                (msgId)) {
            // Confined to the cache directory by getCacheFilePath, and a null result stops the
            // download before the message is marked in progress.
            final String storagePath = getCacheFilePath(fileName);
            if (storagePath == null) {
                return;
            }
            // The row is redrawn as in progress before the request starts, so the user sees the
            // download begin.
            fileMessage.setMsgStatus(ImEnums.Status.INPROGRESS);
            fileMessage.setFileStatus(FileStatus.ING);
            imChatHelperListener.refreshSingleItem(fileMessage);
            HttpApi.downloadFile(storagePath, fileUrl, new HttpCallBack() {
                @Override
                public void onLoading(long count, long current) {
                    int rate = (int) (current * 100 / count);
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // Both statuses become FAIL, in memory and in the database, so the next tap on
                    // the file reaches the FAIL branch and downloads again.
                    fileMessage.setMsgStatus(ImEnums.Status.FAIL);
                    fileMessage.setFileStatus(FileStatus.FAIL);
                    // 刷新界面
                    imChatHelperListener.refreshSingleItem(fileMessage);
                    ImDbManager.updateFileStatus(msgId, FileStatus.FAIL);
                    ImDbManager.updateMsgStatus(msgId, ImEnums.Status.FAIL);
                    System.out.print("下载失败");
                }

                @Override
                public void onSuccess(byte[] t) {
                    // The local path is saved as the message content, so a later tap with status
                    // DOWN opens the file directly rather than downloading it again.
                    super.onSuccess(t);
                    // 下载成功，自动打开
                    FileUtil.openFile(context, storagePath);
                    fileMessage.setMsgContent(storagePath);
                    fileMessage.setMsgStatus(ImEnums.Status.SUCCESS);
                    fileMessage.setFileStatus(FileStatus.DOWN);
                    // 刷新界面
                    imChatHelperListener.refreshSingleItem(fileMessage);
                    // 更新数据库
                    ImDbManager.updateMsgContent(msgId, storagePath);
                    ImDbManager.updateMsgStatus(msgId, ImEnums.Status.SUCCESS);
                    ImDbManager.updateFileStatus(msgId, FileStatus.DOWN);
                    System.out.print("下载成功2");
                }
            });
        }
    }

    /**
     * 拼接缓存目录下的文件路径，路径不在缓存目录内时返回null
     */
    private static String getCacheFilePath(String fileName) {
        // Builds the path by plain concatenation, so the cache path must end with a separator. The
        // returned string is that concatenation, not the canonical form.
        String cachePath = CacheUtil.getCachePath(ImApplication.getContext());
        String storagePath = cachePath + fileName;
        try {
            // Adding "x" and taking the parent gives the cache directory itself: "/a/cache/"
            // becomes "/a/cache/x", whose parent is "/a/cache".
            File baseDir = new File(cachePath + "x").getAbsoluteFile().getParentFile();
            if (baseDir == null) {
                return null;
            }
            String base = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/a/cache2/f" from passing a prefix
            // check against "/a/cache".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(storagePath).getCanonicalPath();
            // A name such as "../f" gives "/a/cache/../f", which resolves to "/a/f". That fails
            // the prefix test and yields null, as does an IOException.
            if (target.startsWith(base)) {
                return storagePath;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any openable file of any MIME type can be chosen. The result reaches the activity's
     * onActivityResult with the given request code, and a toast is shown when no app can handle
     * the request.
     */
    public void showFileChooser(ChatActivity context, int FILE_SELECT_CODE) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            context.startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            ViewInject.toast("请安装文件管理器");
        }
    }

    public void goToAlbum(ChatActivity context, int REQUESTCODE_AITME) throws SecurityException {
        // Below API 19 a GET_CONTENT request for images is used. From 19 on, ACTION_PICK on
        // external image storage is used. Both are wrapped in a chooser and return under the same
        // request code.
        if (Build.VERSION.SDK_INT < 19) {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            context.startActivityForResult(Intent.createChooser(photoPickerIntent, "选择图片"), REQUESTCODE_AITME);
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore
                    .Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            context.startActivityForResult(Intent.createChooser(photoPickerIntent, "选择图片"), REQUESTCODE_AITME);
        }
    }

    public void goToRoam(ChatActivity context, ChatType chatType, String chatId, String
            chatName) {
        // Passes the chat id, name and type as extras named chatId, chatName and chatType; the
        // enum travels as a Serializable.
        context.startActivity(new Intent(context, RoamActivity.class).putExtra("chatId", chatId)
                .putExtra("chatName", chatName).putExtra("chatType", chatType));
    }

    /**
     * Returns null when goCamera never ran or no photo was written to its path, so callers can
     * treat null as "no picture".
     */
    public String getCameraPath() {
        if (TextUtils.isEmpty(cameraPath)) {
            return null;
        } else {
            return new File(cameraPath).exists() ? cameraPath : null;
        }
    }

    public void setCameraPath(String path) {
        this.cameraPath = path;
    }

    public void goCamera(ChatActivity context, int REQUESTCODE_CAMERA) {
        try {
            // The output file is named by the current time in milliseconds in the image cache
            // directory. Its path is saved before the camera starts, so getCameraPath can check it
            // when the result arrives.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tempFile = new File(CacheUtil.getImagePath(context),
                    System.currentTimeMillis() + ".jpg");
            cameraPath = tempFile.getAbsolutePath();
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            context.startActivityForResult(intent, REQUESTCODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放声音，并执行动画
     *
     * @param v        点击的View
     * @param imMessage 消息对象
     */
    private void playVoice(View v, final ImMessage imMessage) {
        // Saved before the empty-path check, so getImMessage reflects the last tap even when
        // nothing plays.
        currentMessage = imMessage;
        String audioLocalPath = imMessage.getMsgContent();
        if (TextUtils.isEmpty(audioLocalPath)) {
            ViewInject.toast("无法播放该条语音信息");
        } else {
            // A playing sound is released, and the view that was animating is reset to its static
            // frame.
            if (MediaManager.isPlaying()) {
                MediaManager.release();
                if (imMessage.isMsgSender()) {
                    viewAnim.setBackgroundResource(R.drawable.v_anim3);
                } else {
                    viewAnim.setBackgroundResource(R.drawable.v_anim3_right);
                }
            }
            // The previous animating view gets its static frame back and is released before the
            // new one is taken.
            if (viewAnim != null) {
                if (imMessage.isMsgSender()) {
                    viewAnim.setBackgroundResource(R.drawable.v_anim3);
                } else {
                    viewAnim.setBackgroundResource(R.drawable.v_anim3_right);
                }
                viewAnim = null;
            }
            // The new view gets an animated background, and the cast below needs play_left and
            // play_right to be animation drawables.
            viewAnim = v;
            if (imMessage.isMsgSender()) {
                viewAnim.setBackgroundResource(R.drawable.play_left);
            } else {
                viewAnim.setBackgroundResource(R.drawable.play_right);
            }
            AnimationDrawable animator = (AnimationDrawable) viewAnim.getBackground();
            animator.start();
            try {
                // On completion the view returns to its static frame and viewAnim is cleared, so
                // the next playVoice has no stale view to reset.
                MediaManager.playSound(audioLocalPath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (viewAnim != null) {
                            if (imMessage.isMsgSender()) {
                                viewAnim.setBackgroundResource(R.drawable.v_anim3);
                            } else {
                                viewAnim.setBackgroundResource(R.drawable.v_anim3_right);
                            }
                            viewAnim = null;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A sent image is shown from its local path, and a received one from the download host plus
     * its file URL. Statuses other than SUCCESS and CREATE pass a null array. The context must be
     * an Activity for the transition call at the end.
     */
    private void browseImg(Context context, ImMessage imMessage) {
        boolean isMsgSender = imMessage.isMsgSender();
        Intent intent = new Intent(context, BrowseImgActivity.class);
        String[] paths = null;
        if (imMessage.getMsgStatus() == ImEnums.Status.SUCCESS || imMessage.getMsgStatus() ==
                ImEnums.Status.CREATE) {
            paths = isMsgSender ? new String[]{imMessage.getMsgContent()} : new String[]{ImConstant
                    .getDownload_ip() + imMessage.getFileUrl()};
        }

        intent.putExtra("imgs_url", paths);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.img_in, R.anim.img_out);
    }
}
