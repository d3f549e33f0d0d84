// Stand-in for CrystalRangeSeekbar's listener (com.crystal.crystalrangeseekbar), which no registry
// here serves: told of the range once it is released.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
