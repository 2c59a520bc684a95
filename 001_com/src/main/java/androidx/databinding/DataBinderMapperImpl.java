package androidx.databinding;

/**
 * The app's mapper, which DataBindingUtil creates: it starts the chain at the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.callalin.garlarel.mm.DataBinderMapperImpl());
  }
}
