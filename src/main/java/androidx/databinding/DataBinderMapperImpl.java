package androidx.databinding;

/** What the data binding compiler generates in the app: the root mapper that DataBindingUtil instantiates. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Without this mapper, DataBindingUtil finds no binding for the app's layouts.
        addMapper(new com.renrevia.app.pratibadikalam.databinding.AppDataBinderMapper());
    }
}
