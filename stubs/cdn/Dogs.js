{"Images":[
 {"base":"dog1","art":"Gina Rossi","src":"http://127.0.0.1:8765/page/dog1.html","img":"","lic":"by","pub":"2012-06-01"},
 {"base":"dog2","art":"Hugo Silva","src":"http://127.0.0.1:8765/page/dog2.html","img":"","lic":"by-sa","pub":"2012-06-02"},
 {"base":"dog3","art":"Ines Costa","src":"http://127.0.0.1:8765/page/dog3.html","img":"","lic":"by","pub":"2012-06-03"},
 {"base":"dog4","art":"Jon Weber","src":"http://127.0.0.1:8765/page/dog4.html","img":"","lic":"cc0","pub":"2012-06-04"},
 {"base":"dog5","art":"Kim Lee","src":"http://127.0.0.1:8765/page/dog5.html","img":"","lic":"by","pub":"2012-06-05"}
]}
