package util.callback

// marker interface
interface Callback<T>
