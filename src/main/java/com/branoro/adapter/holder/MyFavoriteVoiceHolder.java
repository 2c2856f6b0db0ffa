/*
 * Favorites row for voice items; it adds the widget found by the audio_view id to the base
 * holder's shared views.
 */
package com.branoro.adapter.holder;

import android.view.View;

import com.branoro.widget.MideaAudioView;
import com.solrorix.dc.R;

public class MyFavoriteVoiceHolder extends MyFavoriteHolder {
    public MideaAudioView audioView;
    public MyFavoriteVoiceHolder(View itemView) {
        super(itemView);
        audioView=(MideaAudioView)itemView.findViewById(R.id.audio_view);
    }
}
