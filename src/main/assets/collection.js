{
	"NAME": "Cute Collection",
	"SHARE.URL": "market://details?id=com.zalvonex.collection",
	"CDN.URL": "http://127.0.0.1:8765"
}
