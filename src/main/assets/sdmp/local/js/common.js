// 后台接口地址
var SERVER = "http://service.example/ajax/DealRequest.do";
// 用户标识（customerId、platformRecordId、virtualId），由页面的 pageInit 回调填写
var USER = {};

// 页面载入时调用 Mutual.pageInit("userInit")，客户端以用户标识回调
function userInit(user) {
	USER = user;
}

// 向后台发送请求，回调参数：{code, message, totalCount…, list: [obj…]}
function post(params, callback) {
	var p = {}, k;
	for (k in params) {
		p[k] = params[k];
	}
	p.os_type = "android";
	p.version = "android-v3.0";
	p.terminal = 1;
	p.product = 1;
	p.customerId = USER.customerId ? USER.customerId : "-1";
	if (USER.platformRecordId) {
		p.platformRecordId = USER.platformRecordId;
	}
	if (USER.virtualId) {
		p.virtualId = USER.virtualId;
	}
	var body = [];
	for (k in p) {
		body.push(k + "=" + encodeURIComponent(p[k]));
	}
	var xhr = new XMLHttpRequest();
	xhr.open("POST", SERVER, true);
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	xhr.onreadystatechange = function() {
		if (xhr.readyState != 4) {
			return;
		}
		var r = {code: 200, message: "服务器忙，请稍后访问！", list: []};
		if (xhr.status == 200 && xhr.responseText) {
			var doc = new DOMParser().parseFromString(xhr.responseText, "text/xml");
			var rtn = doc.getElementsByTagName("rtn")[0];
			if (rtn) {
				fill(r, rtn);
				r.code = parseInt(r.code, 10) || 200;
			}
			var objs = doc.getElementsByTagName("obj");
			for (var i = 0; i < objs.length; i++) {
				r.list.push(fill({}, objs[i]));
			}
		}
		callback(r);
	};
	xhr.send(body.join("&"));
}

// 把元素的子元素按名称和文字填入对象
function fill(o, el) {
	for (var n = el.firstChild; n; n = n.nextSibling) {
		if (n.nodeType == 1) {
			o[n.nodeName] = n.textContent;
		}
	}
	return o;
}

// 登录（注册）成功后把用户标识交给客户端保存，r 为 post 的回调参数
function saveLogin(r) {
	var c = r.list[0];
	var ids = {customerId: c.customerId, platformRecordId: r.platformRecordId || "0", virtualId: r.virtualId || ""};
	if (c.encrypPassword) {
		ids.encrypPass = c.encrypPassword;
	}
	Mutual.callNative("login", JSON.stringify(ids), "", "{}");
}
