package safeparcel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes how a class is written to a parcel: its creator, its fields by id and the
 * constructor that reads them back.
 */
public interface ParcelSpec {

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    @interface Type {
        String creator();
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.FIELD)
    @interface Field {
        int id();

        String getter() default "";

        String defaultValue() default "";
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.CONSTRUCTOR)
    @interface Constructor {
    }

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    @interface Param {
        int id();
    }
}
