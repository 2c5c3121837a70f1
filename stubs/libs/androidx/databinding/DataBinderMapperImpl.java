// Stand-in for the data-binding root mapper that the build generates (not served): merges the mapper of the
// flavour the launcher uses, fgu.schoox.DataBinderMapperImpl, with its dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final String ROOT_MAPPER = "fgu.schoox.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(ROOT_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + ROOT_MAPPER, e);
        }
    }
}
