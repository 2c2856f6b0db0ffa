/*
 * Holds the views of a voice message cell and toggles an unread marker dot. The ids come from
 * com.solrorix.dc.R, and the base ChatCellHolder receives the same layout.
 */
package com.branoro.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ChatAudioHolder extends ChatCellHolder {

    public LinearLayout voice_layout;
    public ImageView voice_play;
    public ImageView voice_waveform;
    public TextView voice_length;
    public View shape_audio_oval;
    public ChatAudioHolder(View layout) {
        super(layout);
        voice_layout = (LinearLayout) layout.findViewById(R.id.voice_layout);
        voice_play = (ImageView) layout.findViewById(R.id.voice_play);
        voice_waveform = (ImageView) layout.findViewById(R.id.voice_waveform);
        voice_length = (TextView) layout.findViewById(R.id.voice_length);
        shape_audio_oval = layout.findViewById(R.id.shape_audio_oval);
    }

    public void showAudioReadState(boolean isReaded){
        // The marker can be missing from a layout, so a null lookup is skipped; a read message
        // hides the dot and an unread one shows it.
        if(shape_audio_oval != null){
            shape_audio_oval.setVisibility(isReaded ? View.GONE : View.VISIBLE);
        }
    }
}
