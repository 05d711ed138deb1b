package limit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Util;

/**
 * Key built from two required classes and one optional third class; set() lets one instance be
 * refilled and reused.
 */
public class MultiClassKey {
    public Class<?> firstClass;
    public Class<?> secondClass;
    public Class<?> thirdClass;

    public MultiClassKey() {
    }

    public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        this.set(first, second, third);
    }

    public void set(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        this.firstClass = first;
        this.secondClass = second;
        this.thirdClass = third;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            MultiClassKey that = (MultiClassKey)o;
            // firstClass and secondClass are compared without null checks, so both must be set
            // before equals() or hashCode() is called.
            if(!this.firstClass.equals(that.firstClass)) {
                return false;// 兩個Key的firstClass不合則無解
            } else if(!this.secondClass.equals(that.secondClass)) {
                return false;// 兩個Key的secondClass不合則無解
            } else if(!Util.bothNullOrEqual(this.thirdClass, that.thirdClass)) {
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
        int result = this.firstClass.hashCode();
        result = 31 * result + this.secondClass.hashCode();
        // A null thirdClass adds 0, which keeps hashCode() in line with equals() treating two
        // nulls as equal.
        result = 31 * result + (this.thirdClass != null?this.thirdClass.hashCode():0);
        return result;
    }

    @Override
    public String toString() {
        // thirdClass is left out of the text, so keys that differ only there print the same.
        return "MultiClassKey{first=" + this.firstClass + ", second=" + this.secondClass + '}';
    }
}
