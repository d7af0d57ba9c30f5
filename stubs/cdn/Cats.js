{"Images":[
 {"base":"cat1","art":"Ana Lima","src":"http://127.0.0.1:8765/page/cat1.html","img":"","lic":"by","pub":"2012-05-01"},
 {"base":"cat2","art":"Ben Okafor","src":"http://127.0.0.1:8765/page/cat2.html","img":"","lic":"by-sa","pub":"2012-05-02"},
 {"base":"cat3","art":"Chloe Martin","src":"http://127.0.0.1:8765/page/cat3.html","img":"","lic":"by","pub":"2012-05-03"},
 {"base":"cat4","art":"Dev Patel","src":"http://127.0.0.1:8765/page/cat4.html","img":"","lic":"cc0","pub":"2012-05-04"},
 {"base":"cat5","art":"Eva Novak","src":"http://127.0.0.1:8765/page/cat5.html","img":"","lic":"by","pub":"2012-05-05"},
 {"base":"cat6","art":"Finn Berg","src":"http://127.0.0.1:8765/page/cat6.html","img":"","lic":"by","pub":"2099-01-01"}
]}
