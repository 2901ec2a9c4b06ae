/*
 * Single-method callback interface; implementers are notified through wellPrepared.
 */
package com.pelronor.hybird.md.engine.device;

public interface AudioStateListene {

  void wellPrepared();//音频可以播放
}
