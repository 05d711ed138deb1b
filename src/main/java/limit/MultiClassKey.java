package limit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Util;

/**
 * Key built from two required classes and one optional third class; set() lets one instance be
 * refilled and reused.
 */
public class MultiClassKey {
    public Class<?> first;
    public Class<?> second;
    public Class<?> third;

    public MultiClassKey() {
    }

    public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        this.set(first, second, third);
    }

    public void set(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            MultiClassKey that = (MultiClassKey)o;
            // first and second are compared without null checks, so both must be set
            // before equals() or hashCode() is called.
            if(!this.first.equals(that.first)) {
                return false;// 兩個Key的firstClass不合則無解
            } else if(!this.second.equals(that.second)) {
                return false;// 兩個Key的secondClass不合則無解
            } else if(!Util.bothNullOrEqual(this.third, that.third)) {
                return false;// 兩個Key的thirdClass不合則無解
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.first.hashCode();
        result = 31 * result + this.second.hashCode();
        // A null third adds 0, which keeps hashCode() in line with equals() treating two
        // nulls as equal.
        result = 31 * result + (this.third != null?this.third.hashCode():0);
        return result;
    }

    @Override
    public String toString() {
        // third is left out of the text, so keys that differ only there print the same.
        return "MultiClassKey{first=" + this.first + ", second=" + this.second + '}';
    }
}
