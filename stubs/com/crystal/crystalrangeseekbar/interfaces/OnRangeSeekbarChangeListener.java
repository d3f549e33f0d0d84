// Stand-in for CrystalRangeSeekbar's listener (com.crystal.crystalrangeseekbar), which no registry
// here serves: told of the range while it moves.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
