/*
 * Tags what a calculator calculates. asSet wraps one tag in a new EnumSet, so DIPOLE.asSet() is
 * {DIPOLE}.
 */
package beldetia.calculator;

import java.util.EnumSet;
import java.util.Set;

/**
 * Tags that tell what a calculator calculates.
 */
public enum CalculatorTag {
    DIPOLE;

    public Set<CalculatorTag> asSet() {
        return EnumSet.of(this);
    }
}
