package filterparams;

/** The parameters of one GPU image filter of a develop setting (DevelopSetting.mGPUImageFilterParams). */
public interface FilterParam {
}
