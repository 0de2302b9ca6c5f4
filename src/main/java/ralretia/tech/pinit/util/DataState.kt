package ralretia.tech.pinit.util

/**
 * Loading has neither field, Success has only data, and Error always has an error event.
 */
sealed class DataState<T>(
    var data: T?=null,
    var error:Event<String>?=null
){
    //Khởi tạo chẳng có gì hết, chỉ có trạng thái là loading thôi --> Tạo ra Hàm Khởi tạo không tham số
    class Loading<T>: DataState<T>()

    //Thành công, thì chỉ cần truyền vào data
    class Success<T>(data:T): DataState<T>(data)
    class Error<T>(message: String,data: T? = null):DataState<T>(data,Event.createErrorEvent(message))


}
