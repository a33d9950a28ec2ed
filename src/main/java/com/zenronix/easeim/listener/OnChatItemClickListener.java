/*
 * Click callbacks for chat list items, one per content kind and keyed by position; voice clicks
 * also pass the view.
 */
package com.zenronix.easeim.listener;

import android.view.View;

public interface OnChatItemClickListener {

    void onFaceClick(int position);

    void onTextClick(int position);

    void onVoiceClick(View v, int position);

    void onPhotoClick(int position);

    void onFileClick(int position);
}
